/*
 * Robolectric tests for two quiz models: TestModel written to a Parcel as a typed list and read
 * back through its CREATOR, as a choice test hands its answers to the review, and GapEditText,
 * whose letter fields are filled by hand before the answer is checked and rendered as
 * per-character HTML.
 */
package pl.calsator.mobile.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.calsator.mobile.view.GapEditText;
import pl.calsator.mobile.view.LetterEditText;

/**
 * The answers of a choice test as handed to its review, and the marked word of a gap test.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizModelsTest {

    @Test
    public void answersAndSelectionSurviveTheParcelToTheReview() {
        TestModel answered = new TestModel("kawa");
        answered.addAnswer("café", true);
        answered.addAnswer("vinho", false);
        answered.addAnswer("leite", false);
        // The answers are shuffled before one is selected, so index 2 refers to the shuffled
        // order, and that order has to survive the parcel.
        answered.randomizeAnswers();
        // The question "ser" is never answered, so its selection reads -1 after the round trip.
        answered.selectAnswer(2);
        TestModel unanswered = new TestModel("ser");
        unanswered.addAnswer("queijo", true);
        unanswered.addAnswer("pão", false);
        unanswered.addAnswer("água", false);
        ArrayList<TestModel> sent = new ArrayList<>();
        sent.add(answered);
        sent.add(unanswered);

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(sent);
        // The read position is rewound to 0, because writing leaves it at the end and
        // createTypedArrayList would read nothing.
        parcel.setDataPosition(0);
        // The list is read through TestModel.CREATOR before the parcel is recycled, since the
        // parcel cannot be used after recycle.
        List<TestModel> list = parcel.createTypedArrayList(TestModel.CREATOR);
        parcel.recycle();

        assertEquals(2, list.size());
        for (int m = 0; m < 2; m++) {
            assertEquals(sent.get(m).getQuestion(), list.get(m).getQuestion());
            assertEquals(sent.get(m).getAnswers(), list.get(m).getAnswers());
        }
        assertEquals(2, list.get(0).getSelection());
        assertEquals(-1, list.get(1).getSelection());
    }

    @Test
    public void gapWordHtmlMarksEachCharacterRightOrWrong() {
        GapEditText gap = new GapEditText(RuntimeEnvironment.getApplication(), null);
        gap.setWord("bom dia");
        // generate builds one child per character; only letters become LetterEditText fields, and
        // the space is a child of another type.
        gap.generate();
        String typed = "BOM xIA";
        for (int i = 0; i < typed.length(); i++) {
            // Child i lines up with character i of the typed text, so the space at index 3 is
            // skipped and each letter field gets one character.
            if (gap.getChildAt(i) instanceof LetterEditText) {
                ((EditText) gap.getChildAt(i)).setText(typed.substring(i, i + 1));
            }
        }
        // "x" in place of "d" makes the answer wrong, so showAnswer returns false.
        assertFalse(gap.showAnswer());
        // letters are compared case-blind, the space is no gap and counts as right
        String g = "<font color=\"green\">";
        String r = "<font color=\"red\">";
        String e = "</font>";
        // Traced: B, O, M match b, o, m case-blind and are green, the space is green, x against d
        // is red, and I, A are green.
        assertEquals(g + "b" + e + g + "o" + e + g + "m" + e + g + " " + e + r + "d" + e + g + "i" + e
                + g + "a" + e, gap.getHtmlWordAnswer());
    }
}
