/*
 * Represents a region row of the Zone table, with its code, name, parent region code, level, index
 * letter, pinyin and telephone code, each read and written through a plain getter and setter.
 * Every string field starts as "" rather than null, so a getter returns null only after a setter
 * is given null.
 */
package com.welrivo.carduola.model;

import java.io.Serializable;

import org.android.framework.db.Table;
import org.android.framework.db.TableID;
import org.android.framework.db.TableInt;
import org.android.framework.db.TableString;

/**
 * 地区
 * 
 */
@Table(TableName = "Zone")
public class Zone implements Serializable {

	/**
	 * The framework fills this auto-increment key, so it stays 0 until the row is stored.
	 */
	@TableID(increase = TableID.INCREASE_TYPE.AUTO)
	@TableInt
	private int id;

	@TableString(length = 8)
	private String telCode = "";

	@TableString(length = 128)
	private String pinyin = "";

	/**
	 * letter and level are each limited to 2 characters.
	 */
	@TableString(length = 2)
	private String letter = "";

	@TableString(length = 2)
	private String level = "";

	/**
	 * Declared at the same 12-character length as code, because it holds another Zone's code.
	 */
	@TableString(length = 12)
	private String parentCode = "";

	@TableString(length = 128)
	private String name = "";

	@TableString(length = 12)
	private String code = "";

	public String getCode() {
		return code;
	}

	public void setCode(String _code) {
		code = _code;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		name = _name;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String _parentCode) {
		parentCode = _parentCode;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String _level) {
		level = _level;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String _letter) {
		letter = _letter;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String _pinyin) {
		pinyin = _pinyin;
	}

	public String getTelCode() {
		return telCode;
	}

	public void setTelCode(String telcode) {
		this.telCode = telcode;
	}
}
