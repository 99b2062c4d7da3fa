/*
 * Jackson serialises the getters into a JSON body with appid, name and content, and
 * getRequestEntity wraps it with the inherited requestHeaders. The body has no _id, so it does not
 * say which note an update targets.
 */
package pl.calsator.portal.json;

import org.springframework.http.HttpEntity;

/**
 * Request body for adding or updating a note: its name and HTML content.
 */
public class NoteRequest extends RequestEntity<NoteRequest> {
    private String appid;
    private String name;
    private String content;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public HttpEntity<NoteRequest> getRequestEntity() {
        return new HttpEntity<>(this, requestHeaders);
    }
}
