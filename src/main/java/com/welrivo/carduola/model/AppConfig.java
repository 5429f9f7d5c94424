/*
 * Holds the app's stored settings: region and city codes and names, login phone and password, an
 * auto-login flag and a content-difference flag. The @Table and column annotations map each field
 * to a column of the "_app_config" table, with id as an auto-increasing key and a length cap on
 * each string column. The constructor gives every field but id a default, and the getters and
 * setters pass values in and out with no checks.
 */
package com.welrivo.carduola.model;

import java.io.Serializable;

import org.android.framework.db.Table;
import org.android.framework.db.TableID;
import org.android.framework.db.TableInt;
import org.android.framework.db.TableString;

/**
 * 系统配置数据
 */
@Table(TableName = "_app_config")
public class AppConfig implements Serializable {

	/**
	 * ID
	 */
	@TableID(increase = TableID.INCREASE_TYPE.AUTO)
	@TableInt
	private int id;
	/**
	 * 县(区)编码
	 */
	@TableString(length = 12)
	private String CountyCode;// 即GetCounty的ID
	/**
	 * 县(区)名称
	 */
	@TableString(length = 128)
	private String County;
	/**
	 * 用户密码
	 */
	@TableString(length = 128)
	private String password;
	/**
	 * 手机号码
	 */
	@TableString(length = 64)
	private String phone;
	/**
	 * 定位城市
	 */
	@TableString(length = 128)
	private String locationCity;
	/**
	 * 定位城市代码
	 */
	@TableString(length = 12)
	private String locationCode;
	/**
	 * 当前城市
	 */
	@TableString(length = 128)
	private String presentCity;
	/**
	 * 市 编码
	 */
	@TableString(length = 12)
	private String CityCode;// 即GetCity的ID
	/**
	 * 级别：“1”为本市，“2”为全省
	 */
	@TableString(length = 2)
	private String Level;

	/**
	 * 自动登录
	 */
	@TableInt
	private int auto;

	/* 内容是否有区别 1有区别 0没区别 */
	@TableInt
	private int alertDifferent;

	/**
	 * String fields start as empty strings rather than null. The exceptions are the location code
	 * and city code, which share one default code, and presentCity, which starts with a city name.
	 * Level starts at "2", which the field comment defines as province-wide. alertDifferent starts
	 * at 1 (contents differ) and auto at 1. id keeps Java's default of 0.
	 */
	public AppConfig() {
		this.CountyCode = "";
		this.County = "";
		this.password = "";
		this.phone = "";
		this.locationCity = "";
		this.locationCode = "370100";
		this.presentCity = "济南市";
		this.CityCode = "370100";
		this.Level = "2";
		this.alertDifferent = 1;
		this.setAuto(1);

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAuto() {
		return auto;
	}

	public void setAuto(int auto) {
		this.auto = auto;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLocationCity(String locationCity) {
		this.locationCity = locationCity;
	}

	public String getLocationCity() {
		return this.locationCity;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getLocationCode() {
		return this.locationCode;
	}

	public void setPresentCity(String presentCity) {
		this.presentCity = presentCity;
	}

	public String getPresentCity() {
		return this.presentCity;

	}

	public void setCityCode(String cityCode) {
		this.CityCode = cityCode;
	}

	public String getCityCode() {
		return this.CityCode;
	}

	public void setCounty(String county) {
		this.County = county;
	}

	public String getCounty() {
		return this.County;
	}

	public void setCountyCode(String countyCode) {
		this.CountyCode = countyCode;
	}

	public String getCountyCode() {
		return this.CountyCode;
	}

	/**
	 * No check is made that the value is "1" or "2".
	 */
	public void setLevel(String level) {
		Level = level;
	}

	public String getLevel() {
		return Level;
	}

	public void setAlertDifferent(int _alertDifferent) {
		this.alertDifferent = _alertDifferent;
	}

	public int getAlertDifferent() {
		return this.alertDifferent;
	}
}
