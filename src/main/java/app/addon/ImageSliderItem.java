/*
 * Holds one image URL for a slider item, set at construction.
 */
package app.addon;

public class ImageSliderItem {

    private String url;

    public ImageSliderItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
