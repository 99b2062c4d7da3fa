/*
 * Shows one random word from the database at a time, with its pronunciation and translation, and
 * lets the user draw another word or mark the current one as known or unknown. Each new word comes
 * from setWord, which runs on creation, from the next button and after a leftward swipe. setWord
 * reads the user's display settings, fetches one word, fills the views and rebinds every button to
 * that word. The known or unknown mark is written back through smilesButtonsAction, which updates
 * the face icons and stores the choice. Each database use opens its own adapter and closes it when
 * done.
 */
package pl.calsator.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.tools.TTSManager;
import pl.calsator.mobile.tools.Tools;

public class RandomWordFragment extends Fragment
{
    public static RandomWordFragment newInstance()
    {
        return new RandomWordFragment();
    }

    /**
     * Horizontal positions of the last finger press and release, kept between touch events so the
     * release can be compared with the press.
     */
    private float x1,x2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_random, container, false);
        setWord(rootView);

        // A swipe to the left shows the next word
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning true for ACTION_DOWN keeps the gesture coming to this view, so the
                // matching ACTION_UP arrives. Other actions are left unhandled.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        x2 = motionEvent.getX();
                        // Any leftward movement counts, however short. A press at x 300 and a
                        // release at x 120 give 300 > 120 and load a new word, while a rightward
                        // or stationary release does nothing.
                        if (x1 > x2) {
                            setWord(rootView);
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        ImageButton next = (ImageButton) rootView.findViewById(R.id.buttonNext);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWord(rootView);
            }
        });

        return rootView;
    }

    /**
     * Runs again for every new word, so it looks the views up each time and replaces all the click
     * listeners. Those listeners capture the freshly drawn word w rather than a field.
     */
    private void setWord(View root){
        final Boolean showPron = Tools.showPronunciation(getActivity());
        TextView word = (TextView) root.findViewById(R.id.word);
        final TextView pron = (TextView) root.findViewById(R.id.pron);
        final TextView translation = (TextView) root.findViewById(R.id.translation);
        final Button showTranslation = (Button) root.findViewById(R.id.showTranslation);
        final ImageButton readButton = (ImageButton) root.findViewById(R.id.readWord);
        final ImageButton ok = (ImageButton) root.findViewById(R.id.okButton);
        final ImageButton no = (ImageButton) root.findViewById(R.id.noButton);

        readButton.setVisibility(View.VISIBLE);

        // The translation is either shown at once or hidden behind the reveal button, and this is
        // reset on every draw.
        if(Tools.showTraslation(getActivity()))
        {
            showTranslation.setVisibility(View.GONE);
            translation.setVisibility(View.VISIBLE);
        }
        else
        {
            showTranslation.setVisibility(View.VISIBLE);
            translation.setVisibility(View.GONE);
        }

        final DBAdapter dbAdapter = new DBAdapter(getActivity());
        dbAdapter.open();

        final WordModel w = dbAdapter.getRandomWord("ALL", Tools.showKnownWords(getActivity()));
        // The database is closed right after the single read; the word is kept in memory for the
        // listeners. With no word left to draw, the screen keeps the word it shows.
        dbAdapter.close();
        if(w == null) return;

        word.setText(w.getWord());
        pron.setText("[" + w.getPronunciation() + "]");
        translation.setText(w.getTranslation());

        // The face icons start from the stored knowledge flag: the happy face is colored and the
        // sad one grayed when the word is known, and the reverse otherwise.
        if(w.getKnow()) {
            ok.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.happy));
            no.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sad_gray));
        }
        else {
            no.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sad));
            ok.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.happy_gray));
        }

        // When pronunciation is turned off it is hidden but keeps its space in the layout. The
        // reveal button below brings it back only when the setting allows.
        if(!showPron) pron.setVisibility(View.INVISIBLE);

        showTranslation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTranslation.setVisibility(View.GONE);
                translation.setVisibility(View.VISIBLE);
                if(showPron) pron.setVisibility(View.VISIBLE);
            }
        });

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the word captured when this listener was bound, so it matches the word on
                // screen.
                TTSManager.sayIt(w.getWord());
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smilesButtonsAction(w.getWordId(), ok, no, true);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smilesButtonsAction(w.getWordId(), ok, no, false);
            }
        });

    }

    /**
     * Colors the chosen face and grays the other first, then writes the flag for wordId through a
     * fresh adapter, which it closes afterwards.
     */
    private void smilesButtonsAction(int wordId, ImageButton okButton, ImageButton noButton, Boolean know)
    {
        DBAdapter dbAdapter = new DBAdapter(getActivity());
        dbAdapter.open();

        if(know) {
            okButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.happy));
            noButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sad_gray));
        }
        else {
            noButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sad));
            okButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.happy_gray));
        }

        dbAdapter.setWordKnowledge(wordId, know);
        dbAdapter.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the toolbar title to the random-word menu label. The host is cast to BaseActivity,
        // so it must be one.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_random));
    }
}
