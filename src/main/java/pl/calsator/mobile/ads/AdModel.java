package pl.calsator.mobile.ads;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One house ad as listed in the ad server's index.json: the image path (relative to the server
 * address), the title and the address a tap opens. Other JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdModel {
    private String image;
    private String title;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
