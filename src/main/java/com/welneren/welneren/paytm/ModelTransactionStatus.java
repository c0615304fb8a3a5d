package com.welneren.welneren.paytm;

import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String, amounts and dates included, so callers parse them themselves.
 */
public class ModelTransactionStatus {
    /**
     * Getter and setter names follow the field names, such as getTxdId and getTxtAmount, not the
     * quoted keys.
     */
    @SerializedName("ORDERID")
    private String orderId;
    @SerializedName("MID")
    private String mId;
    @SerializedName("TXNID")
    private String txdId;
    @SerializedName("BANKTXNID")
    private String bankTxnId;
    @SerializedName("TXNAMOUNT")
    private String TxtAmount;
    @SerializedName("STATUS")
    private String status;
    @SerializedName("TXNTYPE")
    private String txtType;
    @SerializedName("GATEWAYNAME")
    private String gatewayName;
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
    @SerializedName("TXNDATE")
    private String txtDate;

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

    public String getTxdId() {
        return txdId;
    }

    public String getTxtAmount() {
        return TxtAmount;
    }

    public String getTxtDate() {
        return txtDate;
    }

    public String getTxtType() {
        return txtType;
    }

    public String getmId() {
        return mId;
    }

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

    public void setTxdId(String txdId) {
        this.txdId = txdId;
    }

    /**
     * The field is capitalised, so the parameter doesn't shadow it and no "this." is needed.
     */
    public void setTxtAmount(String txtAmount) {
        TxtAmount = txtAmount;
    }

    public void setTxtDate(String txtDate) {
        this.txtDate = txtDate;
    }

    public void setTxtType(String txtType) {
        this.txtType = txtType;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }
}
