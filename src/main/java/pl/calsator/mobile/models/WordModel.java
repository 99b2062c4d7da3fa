/*
 * Holds one lesson word as loaded. After construction, only the known flag can change, through
 * setKnow. Equality and hash code rest on wordId alone. Two instances with the same id but
 * different text or a different known flag therefore count as one entry in hash sets and maps, and
 * they match each other in List.contains and remove.
 */
package pl.calsator.mobile.models;

/**
 * One word of a lesson: the foreign word, its translation and pronunciation, its level tag and
 * whether the user knows it. Two models are equal when they carry the same word id.
 */
public class WordModel {
    private int wordId;
    private int lessonId;
    private String word;
    private String pronunciation;
    private String phonetic;
    private String translation;
    private String levelTag;
    private boolean know;

    public WordModel(int wordId, int lessonId, String word, String pronunciation, String phonetic,
                     String translation, String levelTag, boolean know) {
        this.wordId = wordId;
        this.lessonId = lessonId;
        this.word = word;
        this.pronunciation = pronunciation;
        this.phonetic = phonetic;
        this.translation = translation;
        this.levelTag = levelTag;
        this.know = know;
    }

    public int getWordId() {
        return wordId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getWord() {
        return word;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getTranslation() {
        return translation;
    }

    public String getLevelTag() {
        return levelTag;
    }

    public boolean getKnow() {
        return know;
    }

    /**
     * The boxed argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setKnow(Boolean know) {
        this.know = know;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false; a subclass instance with
        // the same id compares equal.
        if (!(o instanceof WordModel)) {
            return false;
        }
        return wordId == ((WordModel) o).wordId;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which keeps hashCode consistent with equals comparing
        // only wordId.
        return wordId;
    }
}
