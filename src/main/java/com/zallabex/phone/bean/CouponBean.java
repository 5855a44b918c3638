/*
 * Plain public-field holder for a coupon's amount, name and ids.
 */
package com.zallabex.phone.bean;

public class CouponBean {

    public String money;
    public String name;
    public String id;
    public String sale_id;

}
