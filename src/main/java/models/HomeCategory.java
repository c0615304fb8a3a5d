/*
 * Plain holder for one home-page tile. Setters fill each field and the getters hand the values
 * back unchanged, with no checks on the numbers.
 */
package models;

import com.google.firebase.firestore.DocumentReference;

/**
 * A category card, grid cell or slider image of the home page. The name is also read as getTitle
 * and heightSize as getHeight. spanSize, heightDivisor and heightSize are 0 when the document has
 * none.
 */
public class HomeCategory {
    private String name, image;
    /**
     * A Firestore DocumentReference rather than a path string, so a caller can read the linked
     * document without building a reference itself.
     */
    private DocumentReference reference;
    /**
     * heightDivisor defaults to 0, so code that divides by it must check for 0 first.
     */
    private int spanSize, heightDivisor, heightSize;

    public HomeCategory() {
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public DocumentReference getReference() {
        return reference;
    }

    public void setReference(DocumentReference reference) {
        this.reference = reference;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public int getHeightDivisor() {
        return heightDivisor;
    }

    public void setHeightDivisor(int heightDivisor) {
        this.heightDivisor = heightDivisor;
    }

    /**
     * Returns the field filled by setHeightSize; the class has no getter named getHeightSize.
     */
    public int getHeight() {
        return heightSize;
    }

    public void setHeightSize(int heightSize) {
        this.heightSize = heightSize;
    }
}
