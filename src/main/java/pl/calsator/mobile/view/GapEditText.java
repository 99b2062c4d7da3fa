/*
 * Builds a fill-in-the-gaps word from the text given to setWord. Each letter becomes a
 * one-character LetterEditText box, and every other character becomes a fixed 23sp TextView, added
 * in word order so a child's index equals its character index. generate(int) disables a random
 * share of the boxes, which through LetterEditText.setEnabled shows their letters, and leaves the
 * rest for typing. This class, as the shared TextWatcher, and a key listener on each box move
 * focus between enabled boxes. showAnswer grades the typed boxes into the GapWordModel that
 * getHtmlWordAnswer renders.
 */
package pl.calsator.mobile.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import pl.calsator.mobile.models.GapWordModel;

public class GapEditText extends FloatLayout implements TextWatcher {

    private String word;
    private GapWordModel wordDetails;

    /**
     * Characters of word, read by both generate methods; it is null until setWord runs, so setWord
     * must be called first.
     */
    private char[] splitedWord;

    public GapEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWord(final String word) {
        this.word = word;
        splitedWord = word.toCharArray();
        wordDetails = new GapWordModel(word);
    }

    public void generate() {
        removeAllViews();
        for (char character : splitedWord) {
            if (Character.isLetter(character)) {
                LetterEditText letterEditText = new LetterEditText(getContext());
                // Every box shares this class as its watcher, so afterTextChanged acts on
                // whichever child has focus, not on the box that fired.
                letterEditText.addTextChangedListener(this);
                // The length filter keeps each box to one character, matching the single letter it
                // is checked against.
                letterEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
                letterEditText.setLetter(String.valueOf(character));
                letterEditText.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // Backspace on an empty field moves focus to the previous editable letter
                        if (keyCode == KeyEvent.KEYCODE_DEL && ((LetterEditText) view).getText().length() == 0) {
                            int letterPos = getFocusedLetterPosition();
                            if (letterPos > -1) {
                                for (int i = letterPos - 1; i >= 0; i--) {
                                    if (getChildAt(i) instanceof LetterEditText && getChildAt(i).isEnabled()) {
                                        getChildAt(i).requestFocus();
                                        break;
                                    }
                                }
                            }
                        }
                        // Returning false lets the delete key still reach the box's default
                        // handling.
                        return false;
                    }
                });
                addView(letterEditText);
            } else {
                TextView textView = new TextView(getContext());
                textView.setText(String.valueOf(character));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                this.addView(textView);
            }
        }
    }

    public void generate(int gapPercent) {
        int letters = 0;
        for (char character : splitedWord) {
            if (Character.isLetter(character)) {
                letters++;
            }
        }
        // Spaces and other non-letters count in the word length but get no box, so the gap count
        // is capped at the letter boxes there are.
        int toEat = Math.min(calculateToEatLetters(gapPercent), letters);
        // Rebuild before picking, so the chosen positions index the fresh children.
        generate();

        HashSet<Integer> eatedLetterPositions = new HashSet<>();

        // Draws random child indexes until toEat distinct letter boxes are picked; the cap above
        // keeps toEat within the number of boxes, so the loop ends, and with no letters toEat is
        // 0, so nextInt is never given a zero bound.
        while (eatedLetterPositions.size() < toEat) {
            int childNr = new Random().nextInt(getChildCount());
            if (getChildAt(childNr) instanceof LetterEditText) {
                eatedLetterPositions.add(childNr);
            }
        }

        for (Integer eatedLetterPositionId : eatedLetterPositions) {
            // LetterEditText.setEnabled writes the stored letter before disabling, so these boxes
            // show their letter and are skipped by focus moves and grading.
            getChildAt(eatedLetterPositionId).setEnabled(false);
        }
    }

    public Boolean showAnswer() {
        List<Boolean> results = new ArrayList<Boolean>();
        for (int i=0; i < getChildCount(); i++) {
            // Non-letter children and disabled boxes count as correct, so only boxes the user
            // filled can make the word wrong.
            Boolean correct = true;
            if ((getChildAt(i) instanceof LetterEditText) && (getChildAt(i).isEnabled())) {
                correct = ((LetterEditText) getChildAt(i)).showCorrectLetter();
                results.add(correct);
            }
            // Child index i matches the character index in word because generate adds one view per
            // character.
            wordDetails.setLetterCorrectness(i, correct);
        }
        for (Boolean result : results) {
            if (!result) {
                return false;
            }
        }
        return true;
    }

    public String getHtmlWordAnswer() {
        return wordDetails.generateHtmlWord();
    }

    /**
     * Gap count from the word length, which includes non-letters: 0 for lengths 0 or 1, 1 for
     * lengths 2 or 3, otherwise gapPercent percent rounded down, e.g. length 10 at 30 gives 3, and
     * length 4 at 20 gives 80/100 = 0.
     */
    private int calculateToEatLetters(int gapPercent) {
        int toEat;
        int wordLength = word.length();
        if (wordLength == 0 || wordLength == 1) {
            toEat = 0;
        } else if (wordLength == 2 || wordLength == 3) {
            toEat = 1;
        } else {
            toEat = gapPercent * wordLength / 100;
        }
        return toEat;
    }

    /**
     * Returns the child index of the focused view, or -1 when no child has focus.
     */
    private int getFocusedLetterPosition() {
        for (int i=0; i < getChildCount(); i++) {
            if (getChildAt(i).isFocused()) {
                return i;
            }
        }
        return -1;
    }
    

    /**
     * Moves focus to the next editable letter after input, or to the previous one after deletion
     */
    @Override
    public void afterTextChanged(Editable editable) {
        int letterPos = getFocusedLetterPosition();
        if (letterPos > -1) {
            if (editable.length() > 0) {
                for (int i = letterPos + 1; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof LetterEditText && getChildAt(i).isEnabled()) {
                        getChildAt(i).requestFocus();
                        break;
                    }
                }
            } else {
                for (int i = letterPos - 1; i >= 0; i--) {
                    if (getChildAt(i) instanceof LetterEditText && getChildAt(i).isEnabled()) {
                        getChildAt(i).requestFocus();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

}
