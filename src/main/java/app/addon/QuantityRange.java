package app.addon;

public class QuantityRange {
    String label;
    /**
     * These boxed fields start as null. The int getters unbox them, so calling one before its
     * setter throws NullPointerException.
     */
    Integer quantity, maxQuantity;

    public int getQuantity() {
        return quantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public String getLabel() {
        return label;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
