// Stand-in for Xiaomi's Weixin wap payment: what a payment charges.
package com.xiaomi.gamecenter.wxwap.model;

public class WxFeePurchase {
    private String cpUserInfo;
    private String cpOrderId;
    private String feeValue;

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public String getCpUserInfo() {
        return cpUserInfo;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setFeeValue(String feeValue) {
        this.feeValue = feeValue;
    }

    public String getFeeValue() {
        return feeValue;
    }
}
