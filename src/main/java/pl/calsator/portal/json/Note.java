/*
 * @JsonIgnoreProperties lets Jackson skip any fields the server sends besides _id, name and
 * content instead of failing on them. A field the server omits stays null.
 */
package pl.calsator.portal.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A note of the user's portal account; the content is HTML.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Note {
    private String _id;
    private String name;
    private String content;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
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
}
