package pl.calsator.mobile.models;

import pl.calsator.mobile.enums.LevelOfCompletion;

/**
 * One row of a lessons or categories list: id, name, completion state and the counts of known
 * and all words, from which the progress percent is worked out.
 */
public class LessonsListModel {
    private int id;
    private String name;
    private LevelOfCompletion level;
    private int knownWordsNumber;
    private int wordsNumber;

    public LessonsListModel(int id, String name, LevelOfCompletion level, int knownWordsNumber, int wordsNumber) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.knownWordsNumber = knownWordsNumber;
        this.wordsNumber = wordsNumber;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LevelOfCompletion getLevel() {
        return level;
    }

    public int getKnownWordsNumber() {
        return knownWordsNumber;
    }

    public int getWordsNumber() {
        return wordsNumber;
    }

    /**
     * Known words as a percent of all words, 0 for a list without words.
     */
    public int getProgress() {
        if (wordsNumber == 0) {
            return 0;
        }
        return knownWordsNumber * 100 / wordsNumber;
    }
}
