/*
 * Describes one home-page section. The constructor fixes its type, and setters add the title,
 * category, sort field and grid name that the section's layout then reads.
 */
package models;

/**
 * One section of the home page list. The type (1 to 9) picks its layout. Trending rows (type 2)
 * carry a title, a category and the field they sort by; category grids (type 1) carry a title and
 * the name of their collection. The values set as sortField and gridName are read back as
 * getOrderBy and getReference.
 */
public class HomeSection {
    /**
     * Final and assigned only in the constructor, so a section's layout type cannot change after
     * it is created.
     */
    private final int type;
    /**
     * All four start null. A section that never calls a setter keeps that field null, for example
     * a category grid that sets no category or sort field.
     */
    private String title, category, orderBy, reference;
    /**
     * A drawable resource shown before the title, or 0 for none. No section sets one.
     */
    private int icon;

    public HomeSection(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setSortField(String sortField) {
        this.orderBy = sortField;
    }

    public String getReference() {
        return reference;
    }

    public void setGridName(String gridName) {
        this.reference = gridName;
    }

    public int getIcon() {
        return icon;
    }
}
