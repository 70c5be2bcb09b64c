/*
 * Message record with id, content and epoch-millisecond update time that can be written to and
 * rebuilt from a Parcel.
 */
package com.bridevex.framework.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息
 */
public class Message implements Parcelable {

	private String msgId;
	private String msgContent;
	private long updateTime;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that createFromParcel reads back in the same order;
	 * reordering either side shifts every value after the change.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(msgContent);
		dest.writeLong(updateTime);
	}

	public static Creator<Message> CREATOR = new Creator<Message>() {
		public Message createFromParcel(Parcel source) {
			Message m = new Message();
			m.setMsgId(source.readString());
			m.setMsgContent(source.readString());
			m.setUpdateTime(source.readLong());
			return m;
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
