/*
 * Stores one message as a row of the _msg table through the db framework annotations, with integer
 * codes for its type and read status plus an unannotated mode flag. The nested Mode, Status and
 * Type classes only hold those int codes. Equality and hashing use the row id alone.
 */
package com.welrivo.carduola.model;

import java.io.Serializable;

import org.android.framework.db.Table;
import org.android.framework.db.TableID;
import org.android.framework.db.TableInt;
import org.android.framework.db.TableString;

@Table(TableName = "_msg")
public class MessageInfo implements Serializable {
	@TableID(increase = TableID.INCREASE_TYPE.AUTO)
	@TableInt
	private int id;
	
	/**
	 * The two values chooseMode toggles between.
	 */
	public static final class Mode {
		public static final int NORMAL = 0;
		public static final int EDIT = 1;
	};

	public static final class Status {
		public static final int NEW = 1;
		public static final int READED = 2;
	};

	public static final class Type {
		public static final int MSG_UNKWON = 0;
		public static final int MSG_SYSTEM = 1;
		public static final int MSG_BILLINFO = 2;
		public static final int MSG_CHARGEINFO = 3;
		public static final int MSG_PREFERENTIALINFO = 4;
	};
	
	@TableInt
	private int msgType;
	@TableString(length = 128)
	private String msgGuid;
	@TableString(length = 64)
	private String author;
	/**
	 * Starts at 0, which matches neither NEW nor READED, until setMsgStatus runs.
	 */
	@TableInt
	private int msgStatus;
	@TableString(length = 128)
	private String msgTitle;
	@TableString(length = 64)
	private String msgDate;
	@TableString(length = 128)
	private String msgContent;
	@TableString(length = 256)
	private String msgUrl;

	/**
	 * No table annotation; only the constructor, clearMode and chooseMode set it, so it is always
	 * 0 or 1.
	 */
	private int mode;

	public int getId() {
		return id;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	/**
	 * MSG_UNKWON and any code outside the Type constants give an empty string.
	 */
	public String getMsgTypeName() {
		String ret = "";
		switch (this.msgType) {
		case Type.MSG_SYSTEM:
			ret = "系统消息";
			break;
		case Type.MSG_BILLINFO:
			ret = "账单消息";
			break;
		case Type.MSG_CHARGEINFO:
			ret = "充值消息";
			break;
		case Type.MSG_PREFERENTIALINFO:
			ret = "商家活动";
			break;
		}
		return ret;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public String getMsgGuid() {
		return msgGuid;
	}

	public void setMsgGuid(String msgGuid) {
		this.msgGuid = msgGuid;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(String msgDate) {
		this.msgDate = msgDate;
	}

	/**
	 * Guid and url start as empty strings rather than null; the other strings stay null.
	 */
	public MessageInfo() {
		this.setMsgGuid("");
		this.setMsgUrl("");
		this.mode = Mode.NORMAL;
	}

	public int getMode() {
		return this.mode;
	}

	public void clearMode() {
		this.mode = Mode.NORMAL;
	}

	/**
	 * NORMAL 0 becomes (0+1)%2 = 1, which is EDIT, and EDIT 1 becomes (1+1)%2 = 0, back to NORMAL.
	 */
	public void chooseMode() {
		this.mode = (this.mode + 1) % 2;
	}

	/**
	 * Equal when ids match, so two unsaved messages that both still have id 0 are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MessageInfo)) return false;
		MessageInfo msg = (MessageInfo) o;
		return this.getId() == msg.getId();
	}

	/**
	 * Returns the id itself, matching equals.
	 */
	@Override
	public int hashCode() {
		return getId();
	}
}
