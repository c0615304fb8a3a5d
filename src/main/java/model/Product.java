/*
 * Extends ProductInfo with values used only by the catalog: sub-category, image list, the
 * first-read rating values, a row type and an ad. It also maps several alias accessors onto the
 * inherited fields, so a value written under one name is read under another.
 */
package model;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;

import app.addon.ProductInfo;

/**
 * A product of the catalog, the home rows and the add-on popup, or an ad row of the catalog list.
 * It is also a ProductInfo, so the product page's lists can hold it and ProductCardAdapter can cast
 * it back. Names that callers use for the same value share one field: setReference, getId and
 * getProductRef hold the document path; setRatingsAverage, getAverageRating and getRating the
 * average rating; setRatingsCountTotal, getRatingCount and getReviewCount the number of ratings.
 */
public class Product extends ProductInfo {
    private String subCategory;
    private List<String> images;
    /**
     * The rating values as first read from the document. Boxed Doubles that may be null.
     */
    private Double initialRatingsAverage, initialRatingsCountTotal;
    /**
     * -1 marks a product row and -2 an ad row, which carries nativeAd instead of product values.
     */
    private int viewType;
    private NativeAd nativeAd;

    public Product() {
    }

    /**
     * Writes the inherited productRef, so a value set here comes back from both getId and
     * getProductRef.
     */
    public void setReference(String reference) {
        setProductRef(reference);
    }

    public String getId() {
        return getProductRef();
    }

    /**
     * Stores into the inherited rating, which getAverageRating and getRating both return.
     */
    public void setRatingsAverage(Double ratingsAverage) {
        setRating(ratingsAverage);
    }

    public Double getAverageRating() {
        return getRating();
    }

    /**
     * Stores into the inherited review count, which getRatingCount and getReviewCount both return.
     */
    public void setRatingsCountTotal(Double ratingsCountTotal) {
        setReviewCount(ratingsCountTotal);
    }

    public Double getRatingCount() {
        return getReviewCount();
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /**
     * Kept apart from the inherited rating: a later setRatingsAverage leaves this value as it was.
     */
    public void setInitialRatingsAverage(Double initialRatingsAverage) {
        this.initialRatingsAverage = initialRatingsAverage;
    }

    public void setInitialRatingsCountTotal(Double initialRatingsCountTotal) {
        this.initialRatingsCountTotal = initialRatingsCountTotal;
    }

    /**
     * A Product whose type was never set reads 0 here, which is neither -1 nor -2, so code
     * choosing a row layout from this value must handle that case.
     */
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * What a long press on a catalog card shows: the product's full name, which the card may cut
     * short.
     */
    public String getTooltip() {
        return getName();
    }
}
