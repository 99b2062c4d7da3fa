package pl.calsator.portal.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One lesson with its name and the words it holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LessonWords {
    private String name;
    private Word[] word;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Word[] getWord() {
        return word;
    }

    public void setWord(Word[] word) {
        this.word = word;
    }
}
