/*
 * Carries one feedback entry: the user's message with its time, the reply with its time, a flag
 * for whether a reply exists, and IsTemp. Three constructors fill all six values, the first five,
 * or none. equals and hashCode use the same six fields, so objects that are equal always get the
 * same hash and behave consistently as keys in hash sets and maps.
 */
package com.gallanor.app.entity;

import java.io.Serializable;

public class Feedback implements Serializable {
	private static final long serialVersionUID = 1L;
	public String CreateTime;//留言时间 (String)
	public String Content;//留言内容(String)
	public String Backtime;//返回时间 (String)
	public String BackContent;//返回留言(String)
	public boolean IsBack;//是否已经返回(bool)
	public boolean IsTemp;
	public Feedback(String createTime, String content, String backtime,
			String backContent, boolean isBack, boolean isTemp) {
		super();
		CreateTime = createTime;
		Content = content;
		Backtime = backtime;
		BackContent = backContent;
		IsBack = isBack;
		IsTemp = isTemp;
	}
	public boolean isIsTemp() {
		return IsTemp;
	}
	public void setIsTemp(boolean isTemp) {
		IsTemp = isTemp;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getBacktime() {
		return Backtime;
	}
	public void setBacktime(String backtime) {
		Backtime = backtime;
	}
	public String getBackContent() {
		return BackContent;
	}
	public void setBackContent(String backContent) {
		BackContent = backContent;
	}
	public boolean isIsBack() {
		return IsBack;
	}
	public void setIsBack(boolean isBack) {
		IsBack = isBack;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public int hashCode() {
		// Standard 31-multiplier fold: each null string adds 0 and each boolean adds 1231 for true
		// or 1237 for false. With all four strings null and both flags false the result runs 1,
		// 31, 961, 29791, 923521, 28630388, 887543265.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((BackContent == null) ? 0 : BackContent.hashCode());
		result = prime * result
				+ ((Backtime == null) ? 0 : Backtime.hashCode());
		result = prime * result + ((Content == null) ? 0 : Content.hashCode());
		result = prime * result
				+ ((CreateTime != null) ? CreateTime.hashCode() : 0);
		result = prime * result + (IsBack ? 1231 : 1237);
		result = prime * result + (IsTemp ? 1231 : 1237);
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass is never equal to a plain
		// Feedback, even with the same field values.
		if (getClass() != obj.getClass())
			return false;
		Feedback other = (Feedback) obj;
		if (BackContent == null) {
			if (other.BackContent != null)
				return false;
		} else if (!BackContent.equals(other.BackContent))
			return false;
		if (Backtime == null) {
			if (other.Backtime != null)
				return false;
		} else if (!Backtime.equals(other.Backtime))
			return false;
		if (Content == null) {
			if (other.Content != null)
				return false;
		} else if (!Content.equals(other.Content))
			return false;
		if (CreateTime == null) {
			if (other.CreateTime != null)
				return false;
		} else if (!CreateTime.equals(other.CreateTime))
			return false;
		if (IsBack != other.IsBack)
			return false;
		if (IsTemp != other.IsTemp)
			return false;
		return true;
	}
	/**
	 * IsTemp is not printed, so two objects that differ only in IsTemp print the same text yet are
	 * not equal.
	 */
	@Override
	public String toString() {
		return "Feedback [CreateTime=" + CreateTime + ", Content=" + Content
				+ ", Backtime=" + Backtime + ", BackContent=" + BackContent
				+ ", IsBack=" + IsBack + "]";
	}
	/**
	 * Leaves IsTemp at its default false, so the result equals a six-argument object only when
	 * that one was built with false.
	 */
	public Feedback(String createTime, String content, String backtime,
			String backContent, boolean isBack) {
		super();
		CreateTime = createTime;
		Content = content;
		Backtime = backtime;
		BackContent = backContent;
		IsBack = isBack;
	}
	public Feedback() {
		super();
	}
}
