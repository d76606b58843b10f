/*
 * Mutable bean of three payment strings: token id, agent id and bill number; all three start null,
 * so each setter must run before its getter is relied on.
 */
package com.raldator.sdk.app.model;

/**
 * Heepay 支付参数
 */
public class PaymentInfo {
    private String tokenID;
    private String agentId;
    private String billNo;

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
