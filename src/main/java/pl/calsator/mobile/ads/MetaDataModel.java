package pl.calsator.mobile.ads;

/**
 * One cached house ad, read from a line of the ad_meta file: its title, the address a tap opens
 * and the absolute path of its saved image.
 */
public class MetaDataModel {
    private String title;
    private String url;
    private String imageLocation;

    public MetaDataModel(String title, String url, String imageLocation) {
        this.title = title;
        this.url = url;
        this.imageLocation = imageLocation;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageLocation() {
        return imageLocation;
    }
}
