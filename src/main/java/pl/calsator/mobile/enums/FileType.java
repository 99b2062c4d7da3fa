package pl.calsator.mobile.enums;

/**
 * Kind of content file named in grammar.xml, tables.xml and verbs.xml; each known kind carries
 * the value of the file's type attribute.
 */
public enum FileType {
    UNKNOWN(null), HTML_CONTENT("html"), LIST_CONTENT("list"), PAGES("pages");

    private String type;

    /**
     * @param type value of the type attribute
     */
    private FileType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
