/*
 * Holds one cart entry as plain strings, filled through its setters and read back unchanged
 * through the matching getters, with no logic of its own.
 */
package model;

/**
 * One entry of the user's cart. Every value is kept as the string stored in the cart document;
 * price is a whole number, and type, weight and message are null when the entry has none.
 */
public class CartItem {
    /**
     * All eight are Strings, so price is never parsed here: a caller adding prices must convert
     * it, and must check type, weight and message for null first.
     */
    private String id, productRef, name, url, price, type, weight, message;

    /**
     * The empty constructor leaves every field null until a setter runs.
     */
    public CartItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductRef() {
        return productRef;
    }

    public void setProductRef(String productRef) {
        this.productRef = productRef;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
