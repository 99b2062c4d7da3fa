package pl.calsator.mobile.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a table or of the dictionary: a word, its meaning, the text spoken for it and
 * HTML samples. Without a separate spoken text the word itself is spoken.
 */
public class TableItemModel {
    private String word;
    private String meaning;
    private String speaking;
    private List<String> samples;

    public TableItemModel(String word, String meaning) {
        this(word, meaning, word);
    }

    public TableItemModel(String word, String meaning, String speaking) {
        this.word = word;
        this.meaning = meaning;
        this.speaking = speaking;
        this.samples = new ArrayList<String>();
    }

    public TableItemModel(String word, String meaning, List<String> samples) {
        this.word = word;
        this.meaning = meaning;
        this.speaking = word;
        this.samples = samples;
    }

    public String getWord() {
        return word;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getSpeaking() {
        return speaking;
    }

    public List<String> getSamples() {
        return samples;
    }

    /**
     * The text an AutoCompleteTextView puts into its field when this entry is picked.
     */
    @Override
    public String toString() {
        return word;
    }
}
