package pl.calsator.mobile.models;

/**
 * One lesson from lessons.xml or the Lessons table: its id, the data version it was added in, its
 * name and its category.
 */
public class LessonModel {
    private int id;
    private int dbVersion;
    private String name;
    private String category;

    public LessonModel(int id, int dbVersion, String name, String category) {
        this.id = id;
        this.dbVersion = dbVersion;
        this.name = name;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
