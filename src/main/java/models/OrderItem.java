/*
 * Carries one ordered item through the write-review screen. Setters load its name, image URL,
 * product link and document paths, and the rating and review text are set as the user fills them
 * in.
 */
package models;

/**
 * One item of an order, as the write-review screen rates it. orderItemDoc and ratingDoc are full
 * document paths; ratingDoc is null until the item has a review.
 */
public class OrderItem {
    /**
     * All six strings start null. productRef links the item to its product, while orderItemDoc and
     * ratingDoc address the order item and its review document.
     */
    private String name, url, productRef, orderItemDoc, ratingDoc, review;
    /**
     * 0 until the user rates the item.
     */
    private float rating;

    public OrderItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProductRef() {
        return productRef;
    }

    public void setProductRef(String productRef) {
        this.productRef = productRef;
    }

    public String getOrderItemDoc() {
        return orderItemDoc;
    }

    public void setOrderItemDoc(String orderItemDoc) {
        this.orderItemDoc = orderItemDoc;
    }

    public String getRatingDoc() {
        return ratingDoc;
    }

    public void setRatingDoc(String ratingDoc) {
        this.ratingDoc = ratingDoc;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
