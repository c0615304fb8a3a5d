/*
 * Holds a label with an integer price and regular price.
 */
package app.addon;

public class QuantityRange {
    String label;
    Integer price, regularPrice;

    /**
     * Called before its setter, this throws, since the unset Integer is unboxed.
     */
    public int getPrice() {
        return price;
    }

    public int getRegularPrice() {
        return regularPrice;
    }

    public String getLabel() {
        return label;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRegularPrice(int regularPrice) {
        this.regularPrice = regularPrice;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
