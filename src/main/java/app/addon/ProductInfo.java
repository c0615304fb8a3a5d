/*
 * Mutable holder for one product's fields: SKU, productRef, name, image URL, category, price,
 * regular price, rating and review count. It has a no-argument constructor and a getter and setter
 * for each field.
 */
package app.addon;

public class ProductInfo {
    private String sku, name, imageUrl, category, productRef;
    /**
     * Boxed Doubles, so each value stays null until its setter is called; code that unboxes them
     * must check for null first.
     */
    private Double price, regularPrice, rating, reviewCount;

    public ProductInfo() {
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setProductRef(String productRef) {
        this.productRef = productRef;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public Double getPrice() {
        return price;
    }

    public Double getRegularPrice() {
        return regularPrice;
    }

    public Double getRating() {
        return rating;
    }

    public Double getReviewCount() {
        return reviewCount;
    }

    public String getSku() {
        return sku;
    }

    public String getProductRef() {
        return productRef;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setRegularPrice(Double regularPrice) {
        this.regularPrice = regularPrice;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public void setReviewCount(Double reviewCount) {
        this.reviewCount = reviewCount;
    }
}
