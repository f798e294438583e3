/*
 * Payment order data: application and partner ids, a prepay id, the order number, a fee and a
 * group.
 */
package com.drarivel.pomegranate.entity;

public class Order extends BaseEntity {
    public String appid;
    public String partnerid;
    public String prepay_id;
    public String order_no;
    public int fee;
    public String group;
}
