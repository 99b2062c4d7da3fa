package pl.calsator.portal.models;

import pl.calsator.portal.json.Word;

/**
 * A portal word shown in the lesson word picker, with whether the user has selected it.
 */
public class WordListElement {
    private Word word;
    private boolean selected;

    public WordListElement(Word word) {
        this.word = word;
    }

    public String get_id() {
        return word.get_id();
    }

    public String getValue() {
        return word.getValue();
    }

    public String getMeaning() {
        return word.getMeaning();
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True when the word already belongs to at least one lesson.
     */
    public boolean hasLessons() {
        return word.getLessons() != null && word.getLessons().length > 0;
    }
}
