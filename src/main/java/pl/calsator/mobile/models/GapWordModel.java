package pl.calsator.mobile.models;

import android.text.TextUtils;

/**
 * A word of the gap test with the correctness of each of its characters, indexed like the
 * characters of the word (and like the children of GapEditText, one per character).
 */
public class GapWordModel {
    private static final String CORRECT_COLOR = "green";
    private static final String WRONG_COLOR = "red";

    private String word;
    private Boolean[] correctness;

    public GapWordModel(String word) {
        this.word = word;
        this.correctness = new Boolean[word.length()];
    }

    public void setLetterCorrectness(int index, Boolean correct) {
        correctness[index] = correct;
    }

    /**
     * The word as HTML: every character marked correct in green, every other one in red.
     */
    public String generateHtmlWord() {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            String color = Boolean.TRUE.equals(correctness[i]) ? CORRECT_COLOR : WRONG_COLOR;
            html.append("<font color=\"").append(color).append("\">")
                    .append(TextUtils.htmlEncode(String.valueOf(word.charAt(i))))
                    .append("</font>");
        }
        return html.toString();
    }
}
