/*
 * Tracks paging state for loading a list: a page size of 10 by default, a current index starting
 * at 1, a page count, and one list that callers fill through getDataList.
 */
package com.welrivo.carduola.model;

import java.util.ArrayList;

public class PageData {
	
	private int pageSize = 10;
	private int pageIndex = 1;
	private int pageCount;
	private ArrayList<Object> dataList = null;
	
	public PageData() {
		this.dataList = new ArrayList<Object>();
	}
	
	public void setPageSize(int nSize)
	{
		this.pageSize = nSize;
	}
	
	public int getPageSize()
	{
		return this.pageSize;
	}
	
	public void setPageIndex(int nIndex)
	{
		this.pageIndex = nIndex;
	}
	
	public int getPageIndex()
	{
		return this.pageIndex;
	}
	
	public void setPageCount(int nCount)
	{
		this.pageCount = nCount;
	}
	
	public int getPageCount()
	{
		return this.pageCount;
	}
	
	public ArrayList<Object> getDataList()
	{
		return this.dataList;
	}
	
	/**
	 * Returns to page 1 with no pages and empties the same list object, leaving pageSize as set.
	 */
	public void reset()
	{
		this.dataList.clear();
		this.pageIndex = 1;
		this.pageCount = 0;
	}
}
