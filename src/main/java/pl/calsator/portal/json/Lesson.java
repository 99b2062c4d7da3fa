package pl.calsator.portal.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A lesson of the user's portal account, as listed or returned after saving.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Lesson {
    private String _id;
    private String name;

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
}
