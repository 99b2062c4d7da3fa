package pl.calsator.mobile.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One multiple-choice question: the asked word, its answers, each flagged correct or not, and the
 * index of the answer the user picked (-1 until one is picked). Parcelable so that a finished
 * test can be handed to the review screen.
 */
public class TestModel implements Parcelable {
    private String question;
    private List<Pair<String, Boolean>> answers = new ArrayList<Pair<String, Boolean>>();
    private int selection = -1;

    public TestModel(String question) {
        this.question = question;
    }

    private TestModel(Parcel in) {
        question = in.readString();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            addAnswer(in.readString(), in.readInt() == 1);
        }
        selection = in.readInt();
    }

    public String getQuestion() {
        return question;
    }

    public List<Pair<String, Boolean>> getAnswers() {
        return answers;
    }

    public void addAnswer(String text, boolean correct) {
        answers.add(new Pair<String, Boolean>(text, correct));
    }

    /**
     * Shuffles the answers, so the correct one is not always first.
     */
    public void randomizeAnswers() {
        Collections.shuffle(answers);
    }

    public void selectAnswer(int index) {
        selection = index;
    }

    public int getSelection() {
        return selection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeInt(answers.size());
        for (Pair<String, Boolean> answer : answers) {
            dest.writeString(answer.first);
            dest.writeInt(answer.second ? 1 : 0);
        }
        dest.writeInt(selection);
    }

    public static final Parcelable.Creator<TestModel> CREATOR = new Parcelable.Creator<TestModel>() {
        @Override
        public TestModel createFromParcel(Parcel in) {
            return new TestModel(in);
        }

        @Override
        public TestModel[] newArray(int size) {
            return new TestModel[size];
        }
    };
}
