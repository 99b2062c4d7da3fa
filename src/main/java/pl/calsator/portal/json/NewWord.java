/*
 * Jackson serialises the word and its meaning through the getters, as lang, appid, value and
 * meaning. getRequestEntity pairs the object with the inherited request headers. Unlike EditWord,
 * this body has no _id and no known flag.
 */
package pl.calsator.portal.json;

import org.springframework.http.HttpEntity;

/**
 * Request body for adding a word to the user's portal dictionary.
 */
public class NewWord extends RequestEntity<NewWord> {
    private String lang;
    private String appid;
    private String value;
    private String meaning;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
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

    @Override
    public HttpEntity<NewWord> getRequestEntity() {
        return new HttpEntity<>(this, requestHeaders);
    }
}
