/*
 * Pages through a lesson's words as flash cards, one WordFragment per word, and lets the user mark
 * each word as known or unknown on the server. The word list and the empty flag are static, so
 * every fragment reads the list last given to a constructor and learns only its own index, through
 * its arguments. An empty list gives one page showing the no-words layout, and a null list gives
 * no pages until words are supplied. Marking a word changes its icons at once and sends a PUT with
 * the word's fields.
 */
package pl.calsator.portal.adapters;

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

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tools.TTSManager;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.EditWord;
import pl.calsator.portal.json.Word;
import pl.calsator.portal.tools.Tools;

public class WordPagerAdapter extends FragmentStatePagerAdapter {
	private static List<Word> objects;
    /**
     * True when the last non-null list had no words; getCount then reports one page so the
     * no-words layout can appear.
     */
    private static boolean empty;


	public WordPagerAdapter(List<Word> objects, FragmentManager fm) {
		super(fm);
		// A placeholder (null) keeps the list, which pages recreated before the words arrive read.
		if (objects != null) {
			WordPagerAdapter.objects = objects;
			empty = objects.size() == 0;
		}
    }

	/**
	 * Example: a null list gives 0 pages, an empty one 1, and ten words 10.
	 */
	@Override
	public int getCount() {
		if (WordPagerAdapter.objects == null)
			return 0;
        else if (empty) {
            return 1;
        } else {
            return WordPagerAdapter.objects.size();
        }
	}

	@Override
	public Fragment getItem(int position) {
		// Only the index is passed. A page that FragmentStatePagerAdapter recreates later still
		// finds its word in the static list.
		return WordFragment.init(position);
	}

	public static class WordFragment extends Fragment {
		int fragVal;

		/**
		 * The index is kept in the arguments Bundle because a recreated fragment gets its
		 * arguments back but not its fields.
		 */
		static WordFragment init(int val) {
			WordFragment fragment = new WordFragment();
			Bundle args = new Bundle();
			args.putInt("val", val);
			fragment.setArguments(args);
			return fragment;
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			fragVal = getArguments() != null ? getArguments().getInt("val") : 1;
        }

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
            View v;
            // Checked when each view is built, so a page made before any words arrive, or for an
            // empty lesson, shows the no-words layout.
            if (objects == null || objects.isEmpty()) {
                v = inflater.inflate(R.layout.fragment_no_words, container, false);
                return v;
            } else {
                v = inflater.inflate(R.layout.fragment_pager_word, container, false);
            }
			// When the setting read by Tools.nativeShow is true, the card shows the value with the
			// meaning as its translation; otherwise the two swap.
			Boolean showNative = Tools.nativeShow(getActivity());
            final TextView word = (TextView) v.findViewById(R.id.word);
            final TextView pron = (TextView) v.findViewById(R.id.pron);
            final TextView translation = (TextView) v.findViewById(R.id.translation);
            final Button showTranslation = (Button) v.findViewById(R.id.showTranslation);
            ImageButton readWord = (ImageButton) v.findViewById(R.id.readWord);
            final ImageButton ok = (ImageButton) v.findViewById(R.id.okButton);
            final ImageButton no = (ImageButton) v.findViewById(R.id.noButton);

            pron.setVisibility(View.INVISIBLE);

			word.setText(showNative ? objects.get(fragVal).getValue() : objects
					.get(fragVal).getMeaning());
			translation.setText(showNative ? objects.get(fragVal).getMeaning() : objects
					.get(fragVal).getValue());
            // When translations are set to show, the reveal button is removed and the translation
            // is visible from the start.
            if (Tools.showTraslation(getActivity())) {
                showTranslation.setVisibility(View.GONE);
                translation.setVisibility(View.VISIBLE);
            }

            showTranslation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                   showTranslation.setVisibility(View.GONE);
                    translation.setVisibility(View.VISIBLE);
				}
			});

            // Speech always reads the value, whichever side the card shows.
            readWord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    TTSManager.sayIt(objects.get(fragVal).getValue());
				}
			});

            //show if word is marked
            if (objects.get(fragVal).getKnows()) {
                ok.setImageDrawable(getResources().getDrawable(R.drawable.happy));
                no.setImageDrawable(getResources().getDrawable(R.drawable.sad_gray));
            } else {
                no.setImageDrawable(getResources().getDrawable(R.drawable.sad));
                ok.setImageDrawable(getResources().getDrawable(R.drawable.happy_gray));
            }

            // Both buttons share one method, and the flag passed is the new known state.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    smilesButtonsAction(ok, no, true);
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    smilesButtonsAction(ok, no, false);
                }
            });

            return v;
		}

		/**
		 * The icons update immediately, but the model's knows flag changes only after the PUT
		 * succeeds; on error the icons go back to the model's flag.
		 */
		private void smilesButtonsAction(final ImageButton ok, final ImageButton no, final Boolean know) {
            if (know) {
                ok.setImageDrawable(getResources().getDrawable(R.drawable.happy));
                no.setImageDrawable(getResources().getDrawable(R.drawable.sad_gray));
            } else {
                no.setImageDrawable(getResources().getDrawable(R.drawable.sad));
                ok.setImageDrawable(getResources().getDrawable(R.drawable.happy_gray));
            }

            // The word's id is formatted into Api.MOD_WORD_URL, and the request's callbacks run
            // against this page's word index.
            HttpRequest<Word> request = new HttpRequest<Word>(getActivity(), String.format(Api.MOD_WORD_URL, objects.get(fragVal).get_id()), HttpMethod.PUT, Word.class) {
                @Override
                public void success(Word object) {
                    objects.get(fragVal).setKnows(know);
                }

                @Override
                public void error(Word object) {
                    boolean knows = objects.get(fragVal).getKnows();
                    ok.setImageDrawable(getResources().getDrawable(knows ? R.drawable.happy : R.drawable.happy_gray));
                    no.setImageDrawable(getResources().getDrawable(knows ? R.drawable.sad_gray : R.drawable.sad));
                }
            };
            // The body carries the word's current value and meaning with the new knows flag, and
            // the language from the api_lang string.
            EditWord word = new EditWord();
            word.set_id(objects.get(fragVal).get_id());
            word.setLang(getString(R.string.api_lang));
            word.setValue(objects.get(fragVal).getValue());
            word.setMeaning(objects.get(fragVal).getMeaning());
            word.setKnows(know);
            request.setRequestObject(word);
            request.execute();
        }
	}
}
