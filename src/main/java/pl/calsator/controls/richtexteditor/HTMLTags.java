package pl.calsator.controls.richtexteditor;

/**
 * Formatting tags the editor page reports and the toolbar buttons are registered under.
 */
public enum HTMLTags {
    B,
    I;

    /**
     * The constant's own name, which is also the tag name the page sends, so
     * NavigatorHelper can look a tag up with valueOf.
     */
    public String getTag() {
        return name();
    }
}
