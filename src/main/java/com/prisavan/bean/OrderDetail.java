/*
 * Carries one order: text amounts, a creation time, an order id and guid, a state string and a
 * list of course rows. Nothing is parsed, so any arithmetic on the amounts is left to callers. The
 * nested row class adds three emptiness tests, one each for member-system title, commodity title
 * and course name.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetail implements Serializable {

	private String amountdue;
	private String bkgold;
	private String costprice;
	private String couponprice;
	/**
	 * Starts as an empty ArrayList, so getCourselist returns a non-null list until setCourselist
	 * replaces it; setCourselist(null) makes the getter return null. The getter hands out the
	 * stored list itself, so adding to it changes this order.
	 */
	private List<CourselistBean> courselist = new ArrayList<>();
	private String createtime;
	private String orderguid;
	private String orderid;
	private String realprice;
	private String state;
	private String totalprice;

	public String getAmountdue() {
		return amountdue;
	}

	public void setAmountdue(String amountdue) {
		this.amountdue = amountdue;
	}

	public String getBkgold() {
		return bkgold;
	}

	public void setBkgold(String bkgold) {
		this.bkgold = bkgold;
	}

	public String getCostprice() {
		return costprice;
	}

	public void setCostprice(String costprice) {
		this.costprice = costprice;
	}

	public String getCouponprice() {
		return couponprice;
	}

	public void setCouponprice(String couponprice) {
		this.couponprice = couponprice;
	}

	public List<CourselistBean> getCourselist() {
		return courselist;
	}

	public void setCourselist(List<CourselistBean> courselist) {
		this.courselist = courselist;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getOrderguid() {
		return orderguid;
	}

	public void setOrderguid(String orderguid) {
		this.orderguid = orderguid;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getRealprice() {
		return realprice;
	}

	public void setRealprice(String realprice) {
		this.realprice = realprice;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	/**
	 * A static nested class, so rows can be created without an OrderDetail instance. Each accessor
	 * keeps its field's exact spelling, underscores included, for example getCommodity_title for
	 * commodity_title.
	 */
	public static class CourselistBean {

		private String commodity_cover;
		private String commodity_title;
		/**
		 * commodity_validday, memberSystemValidity and validTime are free text; nothing in this
		 * class parses or compares them.
		 */
		private String commodity_validday;
		private String courseid;
		private String coursename;
		private String coursetype;
		private String ctname;
		private String memberSystemCover;
		private String memberSystemPrice;
		private String memberSystemTitle;
		private String memberSystemValidity;
		private String price;
		private String studytime;
		private String type;
		private String validTime;

		public String getCommodity_cover() {
			return commodity_cover;
		}

		public void setCommodity_cover(String commodity_cover) {
			this.commodity_cover = commodity_cover;
		}

		public String getCommodity_title() {
			return commodity_title;
		}

		public void setCommodity_title(String commodity_title) {
			this.commodity_title = commodity_title;
		}

		public String getCommodity_validday() {
			return commodity_validday;
		}

		public void setCommodity_validday(String commodity_validday) {
			this.commodity_validday = commodity_validday;
		}

		public String getCourseid() {
			return courseid;
		}

		public void setCourseid(String courseid) {
			this.courseid = courseid;
		}

		public String getCoursename() {
			return coursename;
		}

		public void setCoursename(String coursename) {
			this.coursename = coursename;
		}

		public String getCoursetype() {
			return coursetype;
		}

		public void setCoursetype(String coursetype) {
			this.coursetype = coursetype;
		}

		public String getCtname() {
			return ctname;
		}

		public void setCtname(String ctname) {
			this.ctname = ctname;
		}

		public String getMemberSystemCover() {
			return memberSystemCover;
		}

		public void setMemberSystemCover(String memberSystemCover) {
			this.memberSystemCover = memberSystemCover;
		}

		public String getMemberSystemPrice() {
			return memberSystemPrice;
		}

		public void setMemberSystemPrice(String memberSystemPrice) {
			this.memberSystemPrice = memberSystemPrice;
		}

		public String getMemberSystemTitle() {
			return memberSystemTitle;
		}

		public void setMemberSystemTitle(String memberSystemTitle) {
			this.memberSystemTitle = memberSystemTitle;
		}

		public String getMemberSystemValidity() {
			return memberSystemValidity;
		}

		public void setMemberSystemValidity(String memberSystemValidity) {
			this.memberSystemValidity = memberSystemValidity;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getStudytime() {
			return studytime;
		}

		public void setStudytime(String studytime) {
			this.studytime = studytime;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getValidTime() {
			return validTime;
		}

		public void setValidTime(String validTime) {
			this.validTime = validTime;
		}

		/**
		 * True when memberSystemTitle is null or has length zero, as TextUtils.isEmpty defines it.
		 * A title made of a single space counts as non-empty. It reads through the getter, not the
		 * field, so a subclass overriding getMemberSystemTitle changes the answer.
		 */
		public boolean isEmptyMemberSystemTitle() {
			return TextUtils.isEmpty(getMemberSystemTitle());
		}

		/**
		 * The same null-or-zero-length test, applied to commodity_title through its getter.
		 */
		public boolean isEmptyCommodityTitle() {
			return TextUtils.isEmpty(getCommodity_title());
		}

		/**
		 * The same null-or-zero-length test, applied to coursename through its getter.
		 */
		public boolean isEmptyCourseName() {
			return TextUtils.isEmpty(getCoursename());
		}
	}
}
