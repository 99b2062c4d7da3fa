/*
 * Jackson builds the JSON body from the getters, so getLesson_level gives lesson_level,
 * getLesson_public gives lesson_public and getAppid gives appid. getRequestEntity wraps the object
 * with the headers inherited from RequestEntity.
 */
package pl.calsator.portal.json;

import org.springframework.http.HttpEntity;

/**
 * Request body for saving a lesson: its name, level, visibility and the ids of its words.
 */
public class LessonRequest extends RequestEntity<LessonRequest> {
    private String lang;
    private String appid;
    private String lesson_level;
    private String name;
    /**
     * This field is a primitive, so a request whose visibility was never set goes out as false.
     */
    private boolean lesson_public;
    /**
     * The ids of the lesson's words go out as one JSON array under the singular name word, or as
     * null if never set.
     */
    private String[] word;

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

    public String getLesson_level() {
        return lesson_level;
    }

    public void setLesson_level(String lesson_level) {
        this.lesson_level = lesson_level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getLesson_public() {
        return lesson_public;
    }

    public void setLesson_public(boolean lesson_public) {
        this.lesson_public = lesson_public;
    }

    public String[] getWord() {
        return word;
    }

    public void setWord(String[] word) {
        this.word = word;
    }

    @Override
    public HttpEntity<LessonRequest> getRequestEntity() {
        return new HttpEntity<>(this, requestHeaders);
    }
}
