/*
 * Carries a promotion's id, title, image and link addresses, date range and store name; each field
 * has a getter and setter pair that stores or returns the value with no checks.
 */
package com.welrivo.carduola.model;

import java.io.Serializable;

/**
 * Plain holder of promotion fields, with dates kept as unparsed strings.
 */
public final class Promotion implements Serializable{
	
	private String promotionGuid;//优惠ID
	private String promotionTitle;//优惠标题
	private String promotionImage;//图片url
	private String promotionUrl;//优惠url
	/**
	 * Nothing here compares the two dates, so an end before the start is kept as given.
	 */
	private String startDate;//开始日期
	private String endDate;//结束日期
	/**
	 * Like the other fields, stays null until its setter runs.
	 */
	private String storeName;
	
	public void setPromotionGuid(String guid)
	{
		this.promotionGuid = guid;
	}
	
	public String getPromotionGuid()
	{
		return this.promotionGuid;
	}
	
	public void setPromotionTitle(String title)
	{
		this.promotionTitle = title;
	}
	
	public String getPromotionTitle()
	{
		return this.promotionTitle;
	}
	
	public void setPromotionImage(String imgUrl)
	{
		this.promotionImage = imgUrl;
	}
	
	public String getPromotionImage()
	{
		return this.promotionImage;
	}
	
	public void setPromotionUrl(String url)
	{
		this.promotionUrl = url;
	}
	
	public String getPromotionUrl()
	{
		return this.promotionUrl;
	}
	
	public void setStartDate(String strTime)
	{
		this.startDate = strTime;
	}
	
	public String getStartDate()
	{
		return this.startDate;
	}
	
	public void setEndDate(String strTime)
	{
		this.endDate = strTime;
	}
	
	public String getEndDate()
	{
		return this.endDate;
	}
	
	public void setStoreName(String name)
	{
		this.storeName = name;
	}
	
	public String getStoreName()
	{
		return this.storeName;
	}
	
}
