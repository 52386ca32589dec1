/*
 * Describes one payment request as the game gives it to RSAbsPay.pay. Fields are plain strings
 * with no checks, and unset fields stay null. Only the goods fields, money, order id and orderExt
 * have getters; order name, role, server and currency can only be set here.
 */
package com.solrotra.sdk.oversea.na.module.pay.entity;

/**
 * One order to pay. The store's product id is the goods description; orderExt is the notify URL.
 */
public class PayInfo {
    private String goodsName;
    private String goodsDesc;
    /**
     * Money stays as the game's text, so no parsing, rounding or currency conversion happens here.
     */
    private String money;
    private String orderId;
    private String orderName;
    private String orderExt;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    /**
     * Currency has no getter and no default; it stays null if the game never sets it.
     */
    private String currency;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderExt() {
        return orderExt;
    }

    public void setOrderExt(String orderExt) {
        this.orderExt = orderExt;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
