package pl.calsator.portal.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A word of the user's portal dictionary with its meaning, whether the user knows it, and the ids
 * of the lessons it belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Word {
    private String _id;
    private String value;
    private String meaning;
    private boolean knows;
    private String[] lessons;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public boolean getKnows() {
        return knows;
    }

    public void setKnows(boolean knows) {
        this.knows = knows;
    }

    public String[] getLessons() {
        return lessons;
    }

    public void setLessons(String[] lessons) {
        this.lessons = lessons;
    }
}
