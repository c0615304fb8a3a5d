/*
 * Holds one order row: setters fill the five string fields and the getters return them unchanged,
 * with no parsing of the date or the price.
 */
package models;

/**
 * One row of the orders list. orderDate is text in the "yyyy-MM-dd HH:mm:ss" form and totalPrice
 * the stored string.
 */
public class Order {
    /**
     * orderDate uses a fixed-width, year-first text form, so comparing two such strings as text
     * orders them by time.
     */
    private String orderId, userId, status, orderDate, totalPrice;

    public Order() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
}
