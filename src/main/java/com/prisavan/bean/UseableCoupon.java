/*
 * Holds one coupon as a plain Serializable data object. Every attribute is kept as a String
 * exactly as set, beside a boolean selection flag that starts false. A nested BkktData type
 * carries a second coupon shape with its own field names and status codes. Neither class converts
 * or checks values, so codes such as the get type, usage rule and scope stay strings and callers
 * must compare them as strings.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * <p>功能描述:优惠券</p>
 */
public class UseableCoupon implements Serializable {
    //优惠券ID
    private String couponId;
    //标题
    private String title;
    //发放类型，1:系统推送,2:手动用券,3:积分兑换,4:捡优惠卷,5:满减优惠券
    private String couponGetType;
    //每人限领次数
    private String limitPerPerson;
    //使用规则,1:无限制，2:满金额可用
    private String rulesOfUse;
    //使用规则金额,无限制时为0
    private String needMoney;
    //"优惠券类型,S:减X元,R:打X折"
    private String couponType;
    //优惠金额、折扣
    private String discountMoney;
    //优惠券总数
    private String totalNum;
    //有效期开始时间，yyyy-MM-dd HH:mm:ss
    private String starttime;
    //有效期结束时间，yyyy-MM-dd HH:mm:ss
    private String endtime;
    //适用商品范围,1:课程，2:音频，3:点播，4:专栏，5:训练营，8:试卷
    private String commodityScope;
    //(0正常，1已到期，2已冻结)
    private String cType;
    //是否选中
    private boolean isSelect;

    public String getCommodityScope() {
        return commodityScope;
    }

    public String getCouponGetType() {
        return couponGetType;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getCouponType() {
        return couponType;
    }

    /**
     * Whether this is an amount or a discount rate depends on getCouponType, and the string comes
     * back unconverted.
     */
    public String getDiscountMoney() {
        return discountMoney;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getLimitPerPerson() {
        return limitPerPerson;
    }

    /**
     * Returns the raw threshold string with no default, unlike BkktData.getNeedamount, so an
     * absent value comes back as null.
     */
    public String getNeedMoney() {
        return needMoney;
    }

    public String getRulesOfUse() {
        return rulesOfUse;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalNum() {
        return totalNum;
    }

    /**
     * Uses the outer status codes, where 0 is normal, 1 expired and 2 frozen, which differ from
     * BkktData's state codes.
     */
    public String getcType() {
        return cType;
    }

    /**
     * False on a new object, and only setSelect changes it; it has no link to cType or any other
     * field.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setCommodityScope(String commodityScope) {
        this.commodityScope = commodityScope;
    }

    public void setCouponGetType(String couponGetType) {
        this.couponGetType = couponGetType;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setLimitPerPerson(String limitPerPerson) {
        this.limitPerPerson = limitPerPerson;
    }

    public void setNeedMoney(String needMoney) {
        this.needMoney = needMoney;
    }

    public void setRulesOfUse(String rulesOfUse) {
        this.rulesOfUse = rulesOfUse;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }


    /**
     * Declared without static, so each BkktData belongs to an enclosing UseableCoupon and is
     * created through one, as outer.new BkktData(). Its state codes are not the outer cType codes:
     * here 1 is normal and 0 is frozen, while outside 0 is normal and 2 is frozen.
     */
    public class BkktData{
        //优惠券ID
        private String couponid;
        //班型
        private String banxing;
        //价格
        private String price;
        //过期时间描述
        private String title;
        //适用的课程id
        private String courseid;
        //优惠券类型	S:减X元	R:打X折
        private String coupontype;
        //使用时间
        private String validtime;
        //满减金额
        private String needamount;
        //初始时间
        private String starttime;
        //优惠券状态	1:正常	0:已冻结	2:已到期
        private String state;
        //优惠券类型
        private String cType;

        //自定义的是否选中
        private boolean isSelect;

        public String getBanxing() {
            return banxing;
        }

        public String getCouponid() {
            return couponid;
        }

        /**
         * Carries the same S and R codes as the outer couponType, under a differently spelled
         * field name.
         */
        public String getCoupontype() {
            return coupontype;
        }

        public String getCourseid() {
            return courseid;
        }

        /**
         * Substitutes the string "0.0" when the amount is null or empty, so a caller that parses
         * it gets a zero threshold. For example, an absent needamount reads as 0.0 rather than
         * null, while the stored field stays unchanged.
         */
        public String getNeedamount() {
            if(needamount == null || needamount.isEmpty()){
                return "0.0";
            }
            return needamount;
        }

        public String getPrice() {
            return price;
        }
        public String getStarttime() {
            return starttime;
        }
        /**
         * Returns the raw code string, where 1 means normal, 0 frozen and 2 expired; no default is
         * applied.
         */
        public String getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public String getValidtime() {
            return validtime;
        }

        public String getcType() {
            return cType;
        }

        /**
         * False until setSelect is called, and independent of state.
         */
        public boolean isSelect() {
            return isSelect;
        }

        public void setBanxing(String banxing) {
            this.banxing = banxing;
        }

        public void setCouponid(String couponid) {
            this.couponid = couponid;
        }

        public void setCoupontype(String coupontype) {
            this.coupontype = coupontype;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public void setNeedamount(String needamount) {
            this.needamount = needamount;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setState(String state) {
            this.state = state;
        }
        public void setTitle(String title) {
            this.title = title;
        }

        public void setValidtime(String validtime) {
            this.validtime = validtime;
        }

        public void setcType(String cType) {
            this.cType = cType;
        }
    }
}
