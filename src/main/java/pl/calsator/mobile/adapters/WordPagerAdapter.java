/*
 * Pages through flash cards for a list of WordModel entries and records whether the user knows
 * each word. The constructor stores the list in a static field that the static nested WordFragment
 * reads by index. It also sets a flag so that an empty list still yields one page, which shows a
 * separate layout. Each card shows the word or its translation first depending on a setting,
 * reveals the other side on demand and reads the word aloud. It also saves the know or don't-know
 * choice to the database and to the model in memory.
 */
package pl.calsator.mobile.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.tools.TTSManager;
import pl.calsator.mobile.tools.Tools;

public class WordPagerAdapter extends FragmentStatePagerAdapter {
    private static List<WordModel> objects;
    /**
     * True only when the list is not null and has no items.
     */
    private static boolean empty;

    public WordPagerAdapter(final List<WordModel> objects, final FragmentManager fm) {
        super(fm);
        WordPagerAdapter.objects = objects;
        empty = false;
        if (objects != null) {
            if (objects.size() == 0) {
                empty = true;
            }
        }
    }

    @Override
    public int getCount() {
        // A null list shows no pages, while an empty one still gets a single page so the fragment
        // can show its all-known layout.
        if (objects == null) {
            return 0;
        }
        if (empty) {
            return 1;
        }
        return objects.size();
    }

    @Override
    public Fragment getItem(final int position) {
        return WordFragment.init(position);
    }

    public int findWordPosition(final int searchedWordId) {
        // Returns the index of the first word with the given id, or 0 when none matches, which
        // looks the same as a match at index 0.
        int position = 0;
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).getWordId() == searchedWordId) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // the pages follow changes to the list.
        return POSITION_NONE;
    }

    public static class WordFragment extends Fragment {
        int fragVal;

        static WordFragment init(final int val) {
            WordFragment word = new WordFragment();
            Bundle args = new Bundle();
            args.putInt("val", val);
            word.setArguments(args);
            return word;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // init always sets the argument, so the default of 1 is used only for a fragment built
            // without it.
            fragVal = getArguments() != null ? getArguments().getInt("val") : 1;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
            View v;

            if (objects == null || objects.isEmpty()) {
                v = inflater.inflate(R.layout.fragment_known_all, container, false);
            } else {
                v = inflater.inflate(R.layout.fragment_pager_word, container, false);
                Boolean showNative = Tools.nativeShow(getActivity());
                Boolean showPron = Tools.showPronunciation(getActivity());
                TextView wordContent = v.findViewById(R.id.word);
                TextView wordPron = v.findViewById(R.id.pron);
                TextView wordTrans = v.findViewById(R.id.translation);
                Button showTrans = v.findViewById(R.id.showTranslation);
                ImageButton readWord = v.findViewById(R.id.readWord);
                ImageButton okButton = v.findViewById(R.id.okButton);
                ImageButton noButton = v.findViewById(R.id.noButton);

                // With showNative on, the word is the prompt and the translation is the hidden
                // answer; with it off they swap, so the translation is on top and the word
                // underneath.
                wordContent.setText((showNative ? objects.get(fragVal).getWord() :
                                                objects.get(fragVal).getTranslation()));
                wordPron.setText("[" + objects.get(fragVal).getPronunciation() + "]");
                // Pronunciation starts hidden unless both settings are on; INVISIBLE keeps its
                // space, so the layout does not shift when it appears.
                if (!showNative || !showPron) {
                    wordPron.setVisibility(View.INVISIBLE);
                }
                wordTrans.setText(showNative ? objects.get(fragVal).getTranslation() :
                                               objects.get(fragVal).getWord());
                // When this setting is on, the answer is shown at once and the reveal button is
                // removed.
                if (Tools.showTraslation(getActivity())) {
                    showTrans.setVisibility(View.GONE);
                    wordTrans.setVisibility(View.VISIBLE);
                }

                showTrans.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showTrans.setVisibility(View.GONE);
                        wordTrans.setVisibility(View.VISIBLE);
                        // Revealing shows the pronunciation whenever its setting is on, even when
                        // showNative is off.
                        if (showPron) {
                            wordPron.setVisibility(View.VISIBLE);
                        }
                    }
                });
                readWord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        TTSManager.sayIt(objects.get(fragVal).getWord());
                    }
                });

                // The highlighted icon matches the stored knowledge flag, and the other icon is
                // drawn gray.
                if (objects.get(fragVal).getKnow()) {
                    okButton.setImageDrawable(getResources().getDrawable(R.drawable.happy));
                    noButton.setImageDrawable(getResources().getDrawable(R.drawable.sad_gray));
                } else {
                    noButton.setImageDrawable(getResources().getDrawable(R.drawable.sad));
                    okButton.setImageDrawable(getResources().getDrawable(R.drawable.happy_gray));
                }
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        smilesButtonsAction(okButton, noButton, true);

                    }
                });
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        smilesButtonsAction(okButton, noButton, false);
                    }
                });
            }
            return v;
        }

        private void smilesButtonsAction(final ImageButton okButton, final ImageButton noButton,
                                         final Boolean know) {
            // The database is opened for this one write and closed right after it.
            DBAdapter db = new DBAdapter(getActivity());
            db.open();
            if (know) {
                okButton.setImageDrawable(getResources().getDrawable(R.drawable.happy));
                noButton.setImageDrawable(getResources().getDrawable(R.drawable.sad_gray));
            } else {
                noButton.setImageDrawable(getResources().getDrawable(R.drawable.sad));
                okButton.setImageDrawable(getResources().getDrawable(R.drawable.happy_gray));

            }
            db.setWordKnowledge(objects.get(fragVal).getWordId(), know);
            db.close();
            // The model is updated as well, so a page rebuilt from the static list shows the new
            // choice without reading the database again.
            objects.get(fragVal).setKnow(know);
        }
    }
}
