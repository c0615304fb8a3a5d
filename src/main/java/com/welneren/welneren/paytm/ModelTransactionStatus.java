/*
 * Holds one transaction-status reply as Gson deserializes it, with each uppercase JSON key mapped
 * onto a camel-case field. Every value is kept as the raw string from the reply, and callers read
 * it through getters.
 */
package com.welneren.welneren.paytm;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the private fields by reflection through the SerializedName keys, so the setters are
 * not needed for parsing; any key absent from the reply leaves its field null.
 */
public class ModelTransactionStatus {
    /**
     * The annotation value must match the reply's key exactly, case included, or the field stays
     * null.
     */
    @SerializedName("ORDERID")
    private String orderId;
    @SerializedName("MID")
    private String mId;
    @SerializedName("TXNID")
    private String txnId;
    @SerializedName("BANKTXNID")
    private String bankTxnId;
    /**
     * The amount stays a string, so a caller that compares or adds amounts must parse it first,
     * and the text is not normalised.
     */
    @SerializedName("TXNAMOUNT")
    private String txnAmount;
    /**
     * Holds the reply's status text as-is; nothing here maps it to a fixed set of values.
     */
    @SerializedName("STATUS")
    private String status;
    @SerializedName("TXNTYPE")
    private String txnType;
    @SerializedName("GATEWAYNAME")
    private String gatewayName;
    /**
     * The response code and message are paired: the code is the value to branch on, and the
     * message is text to display.
     */
    @SerializedName("RESPCODE")
    private String respCode;
    @SerializedName("RESPMSG")
    private String respMsg;
    @SerializedName("BANKNAME")
    private String bankName;
    @SerializedName("PAYMENTMODE")
    private String paymentMode;
    @SerializedName("REFUNDAMT")
    private String refundAmt;
    /**
     * The date is kept as unparsed text in whatever format the reply uses.
     */
    @SerializedName("TXNDATE")
    private String txnDate;

    public String getBankName() {
        return bankName;
    }

    public String getBankTxnId() {
        return bankTxnId;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getRefundAmt() {
        return refundAmt;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public String getStatus() {
        return status;
    }

    public String getTxnId() {
        return txnId;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public String getTxnDate() {
        return txnDate;
    }

    public String getTxnType() {
        return txnType;
    }

    /**
     * Reads the merchant id from the MID key; the lowercase m after get follows the field name.
     */
    public String getmId() {
        return mId;
    }

    /**
     * Setters let callers build or change an instance by hand, for example in tests.
     */
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankTxnId(String bankTxnId) {
        this.bankTxnId = bankTxnId;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setRefundAmt(String refundAmt) {
        this.refundAmt = refundAmt;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setTxnAmount(String txnAmount) {
        this.txnAmount = txnAmount;
    }

    public void setTxnDate(String txnDate) {
        this.txnDate = txnDate;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }
}
