package pl.calsator.mobile.models;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the tests menu: title, subtitle, the fragment class the row opens and the extra
 * parameters passed on to it.
 */
public class ListItemModel {
    private String title;
    private String subtitle;
    private String className;
    private HashMap<String, Object> params;

    public ListItemModel(String title, String subtitle, String className, Map<String, ?> params) {
        this.title = title;
        this.subtitle = subtitle;
        this.className = className;
        this.params = new HashMap<String, Object>(params);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getClassName() {
        return className;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
