/*
 * Jackson builds the JSON body from the getters, so each getter's name is the field name the
 * server receives: get_id gives _id and getKnows gives knows. getRequestEntity pairs the object
 * with the headers inherited from RequestEntity.
 */
package pl.calsator.portal.json;

import org.springframework.http.HttpEntity;

/**
 * Request body for changing a word: the whole word is sent again together with the known flag.
 */
public class EditWord extends RequestEntity<EditWord> {
    private String _id;
    private String lang;
    private String value;
    private String meaning;
    private boolean knows;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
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

    /**
     * This getter starts with get rather than is, and Jackson still reads it as the property
     * knows. The field is a primitive, so it goes out as false when never set.
     */
    public boolean getKnows() {
        return knows;
    }

    public void setKnows(boolean knows) {
        this.knows = knows;
    }

    @Override
    public HttpEntity<EditWord> getRequestEntity() {
        return new HttpEntity<>(this, requestHeaders);
    }
}
