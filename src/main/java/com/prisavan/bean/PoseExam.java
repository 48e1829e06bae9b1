/*
 * Holds a paged result: an integer error code, a message, page and record counts kept as strings,
 * and a list of entries. Each entry has a course name, id and icon, plus isreadnum and a reply
 * text with its time. Apart from getCourseid, every accessor passes its field through unchanged.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class PoseExam implements Serializable {

	private int errcode;
	private String errmsg;
	private String pagecount;
	private String recordcount;

	/**
	 * Null until setList is called; nothing here defaults it to an empty list.
	 */
	private List<ListBean> list;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public String getPagecount() {
		return pagecount;
	}

	public void setPagecount(String pagecount) {
		this.pagecount = pagecount;
	}

	public String getRecordcount() {
		return recordcount;
	}

	public void setRecordcount(String recordcount) {
		this.recordcount = recordcount;
	}

	public List<ListBean> getList() {
		return list;
	}

	public void setList(List<ListBean> list) {
		this.list = list;
	}

	public static class ListBean implements Serializable {
		private String courseName;
		private String courseid;
		private String isreadnum;
		private String replycontent;
		private String replytime;
		private String courseIcon;

		public String getCourseIcon() {
			return courseIcon;
		}

		public void setCourseIcon(String courseIcon) {
			this.courseIcon = courseIcon;
		}

		public String getCourseName() {
			return courseName;
		}

		public void setCourseName(String courseName) {
			this.courseName = courseName;
		}

		/**
		 * Turns a null or empty courseid into "" and writes that back to the field. The getter
		 * therefore never returns null, and later reads also see "".
		 */
		public String getCourseid() {
			if (TextUtils.isEmpty(courseid))
				courseid = "";
			return courseid;
		}

		public void setCourseid(String courseid) {
			this.courseid = courseid;
		}

		public String getIsreadnum() {
			return isreadnum;
		}

		public void setIsreadnum(String isreadnum) {
			this.isreadnum = isreadnum;
		}

		public String getReplycontent() {
			return replycontent;
		}

		public void setReplycontent(String replycontent) {
			this.replycontent = replycontent;
		}

		public String getReplytime() {
			return replytime;
		}

		public void setReplytime(String replytime) {
			this.replytime = replytime;
		}
	}
}
