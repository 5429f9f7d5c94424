/*
 * Holds one page of bill records with its page index and page count; a new instance starts at page
 * 1 with a count of 0 and an empty list.
 */
package com.welrivo.carduola.model;

import java.util.ArrayList;

/**
 * 消费记录pageindex
 * 
 */
public final class BillDataList {
	private int pageIndex;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public ArrayList<BillData> getBillData() {
		return billData;
	}

	private int pageCount;

	private ArrayList<BillData> billData;

	public BillDataList() {
		this.pageIndex = 1;
		this.pageCount = 0;
		this.billData = new ArrayList<BillData>();
	}

}
