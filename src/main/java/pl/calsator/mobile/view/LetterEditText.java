/*
 * One-letter input box that remembers its expected letter, grades the typed character against it,
 * and then shows that letter in green or red.
 */
package pl.calsator.mobile.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;

import pl.calsator.mobile.learning.app.R;

public class LetterEditText extends EditText {

    private String letter;
    private Boolean correct = false;

    public LetterEditText(final Context context) {
        super(context);
        setSingleLine(true);
        setBackgroundResource(R.drawable.oneletter_edit_text);
        setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        setMinWidth(60);
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    public void setLetter(final String letter) {
        this.letter = letter;
    }

    /**
     * The comparison ignores case, so 'a' matches 'A'; correct only turns true here and goes back
     * to false only through resetState.
     */
    public Boolean showCorrectLetter() {
        if (getText().toString().toLowerCase().equals(letter.toLowerCase())) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            correct = true;
        } else {
            setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        }
        setText(letter);
        // Calls the parent directly because the override below would set the letter again.
        super.setEnabled(false);

        return correct;
    }

    public Boolean isCorrect() {
        return correct;
    }

    public void resetState() {
        setText("");
        correct = false;
        setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
    }

    /**
     * Writes the stored letter whatever the flag, so enabling or disabling a box always fills it;
     * GapEditText relies on this to show the letters it reveals.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setText(letter);
        super.setEnabled(enabled);
    }

}
