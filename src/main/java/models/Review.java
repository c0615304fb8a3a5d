/*
 * Holds one product review. The setters use the document's field names, while readers call getDate
 * and getReviewText. The profile picture, user, order and order-item values can be set, but this
 * class offers no getter for them.
 */
package models;

import com.google.firebase.Timestamp;

/**
 * One review of a product. The values set as timestamp and review are read back as getDate and
 * getReviewText.
 */
public class Review {
    private String name, review, profilePic, userId, orderId, orderItemDoc;
    /**
     * A Firebase Timestamp, so getDate returns that type and the caller formats it. It stays null
     * when setTimestamp never runs.
     */
    private Timestamp timestamp;
    /**
     * 0 when the review document has no rating.
     */
    private float rating;

    public Review() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReviewText() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public Timestamp getDate() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderItemDoc(String orderItemDoc) {
        this.orderItemDoc = orderItemDoc;
    }
}
