/*
 * Serializable delivery address with an id, area id and name, receiver phone and name, detailed
 * address, a default flag and a postal code.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class ReceiveAddress implements Serializable {
    private static final long serialVersionUID = -324448301081448635L;

    public int id;

    // "areaId": 22,
    /**
     * 地址编号
     */
    public int areaId;

    // "areaName": "二七区",
    /**
     * 地址
     */

    public String areaName;

    // receivePhone
    /**
     * 收货电话
     */
    public String receivePhone;

    // receiveName
    /**
     * 收货人
     */
    public String receiveName;

    // receiveAddress
    /**
     * 详细的地址
     */
    public String receiveAddress;

    // isDefault
    public int isDefault;

    // "postalCode": "92282"
    /**
     * 邮编
     */
    public String postalCode;

    /**
     * Sets id, address, phone, name and postal code only; areaId and isDefault stay 0, and
     * areaName stays null. Parameter names use underscores, but each one maps to the camel-case
     * field of the same meaning.
     */
    public ReceiveAddress(int id, String receive_address, String receive_phone, String receive_name,
                          String postal_code) {
        this.id = id;
        this.receiveAddress = receive_address;
        this.receivePhone = receive_phone;
        this.receiveName = receive_name;
        this.postalCode = postal_code;
    }

    public ReceiveAddress() {
    }

}
