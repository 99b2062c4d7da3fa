/*
 * Pages through a lesson's words, one page per Word, and reports viewing time to the stats
 * endpoint. onActivityCreated reads the lesson id and title from the host activity's intent and
 * calls loadWords, whose GET response replaces the placeholder adapter with one holding the words
 * and sets it on the pager. The prev and next buttons and the scroll listener share mPager and wpa
 * to step one page and to hide a button at either end. The time field is reset in onCreateView and
 * onResume and read in onPause, which posts the elapsed milliseconds with score 0.
 */
package pl.calsator.portal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.adapters.WordPagerAdapter;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.LessonWords;
import pl.calsator.portal.json.StatsRequest;
import pl.calsator.portal.json.StatsTest;
import pl.calsator.portal.json.Word;
import pl.calsator.portal.tools.Tools;

public class WordPagerFragment extends Fragment {
	public static String LESSON_ID = "lessonId";
	public static String PAGE_TITLE = "title";

	private ViewPager mPager;
	private WordPagerAdapter wpa;

	/**
	 * Set when the view is created and on every resume; onPause sends the time since then, so
	 * each stretch of viewing is sent once.
	 */
	private long time;

	private String lessonId;
	private String title;

	public static WordPagerFragment newInstance() {
		return new WordPagerFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.fragment_word, container, false);

		mPager = (ViewPager) view.findViewById(R.id.pager);
		// Placeholder adapter built without a page list, so wpa is non-null for the button and
		// scroll listeners before the words arrive.
		wpa = new WordPagerAdapter(null, getChildFragmentManager());

		wpa.notifyDataSetChanged();

		final ImageButton buttonPrev = (ImageButton) view.findViewById(R.id.buttonPrev);
		final ImageButton buttonNext = (ImageButton) view.findViewById(R.id.buttonNext);

		// prev/next buttons move the pager one page and hide at the ends

		buttonPrev.setVisibility(View.GONE);

		buttonPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clamped at 0, so prev on page 0 stays on page 0, while prev on page 3 goes to
				// page 2.
				int index = 0;
				if (mPager.getCurrentItem() == 0) {
					index = 0;
				} else {
					index = mPager.getCurrentItem() - 1;
				}

				mPager.setCurrentItem(index);

			}
		});

		buttonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = 0;
				// wpa is read at click time, so once the words load this uses the real count; with
				// 5 words, next on page 4 stays on page 4.
				if (mPager.getCurrentItem() == wpa.getCount() - 1) {
					index = wpa.getCount() - 1;
				} else {
					index = mPager.getCurrentItem() + 1;
				}

				mPager.setCurrentItem(index);

			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// do nothing
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// position is the page at the left edge of the scroll; with 5 pages, reaching
				// position 4 hides next and position 0 hides prev.
				if (position == wpa.getCount() - 1) {
					buttonNext.setVisibility(View.GONE);
				} else {
					buttonNext.setVisibility(View.VISIBLE);
				}

				if (position == 0) {
					buttonPrev.setVisibility(View.GONE);
				} else {
					buttonPrev.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// do nothing
			}
		});

		// Starts the first timing stretch, before onResume resets it again.
		time = System.currentTimeMillis();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_lessons));

		Intent intent = getActivity().getIntent();
		lessonId = intent.getStringExtra(LESSON_ID);
		title = intent.getStringExtra(PAGE_TITLE);

		((BaseActivity) getActivity()).updateTitle(title);

		// getStringExtra gives null for a missing extra, and that null lessonId would still be
		// formatted into the request URL.
		loadWords(lessonId);
	}

	private void loadWords(String lessonId) {
		// The lesson id is substituted into the URL pattern with String.format.
		new HttpRequest<LessonWords>(getActivity(), String.format(Api.LESSONS_WORDS_URL, lessonId), HttpMethod.GET, LessonWords.class) {

			@Override
			public void success(LessonWords result) {
				// Copied into a growable ArrayList, because Arrays.asList alone is a fixed-size
				// view over the response array.
				ArrayList<Word> pages = new ArrayList<Word>(Arrays.asList(result.getWord()));
				// Reassigning wpa makes the button and scroll listeners count the loaded words
				// instead of the placeholder's pages.
				wpa = new WordPagerAdapter(pages, WordPagerFragment.this.getChildFragmentManager());
				mPager.setAdapter(wpa);
				wpa.notifyDataSetChanged();
			}

			// On failure nothing is shown or retried, so the pager stays without pages.
			@Override
			public void error(LessonWords result) {
			}
		}.execute();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 102 must match the case in onOptionsItemSelected.
		MenuItem item = menu.add(Menu.NONE, 102, Menu.NONE, getString(R.string.change_lang_ico));
		item.setIcon(R.drawable.change_lang_ico);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 102:
			// The language is changed before the reload below so that the rebuilt view and the new
			// request use it.
			Tools.changeNative(getActivity());
			// reload stuff
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Detach then attach rebuilds this fragment's view so text shown in the new language
			// is redrawn; onActivityCreated then requests the words again once, so pages come back
			// in the language just selected.
			ft.detach(this);
			ft.attach(this);
			ft.commit();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting the clock here keeps time spent paused out of the next onPause report.
		time = System.currentTimeMillis();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Sent on every pause; both callbacks are empty, so a failed post is simply lost.
		HttpRequest<StatsTest> request = new HttpRequest<StatsTest>(getActivity(), Api.STATS_SET, HttpMethod.POST, StatsTest.class) {

			@Override
			public void success(StatsTest result) {

			}

			@Override
			public void error(StatsTest result) {

			}
		};
		StatsRequest stats = new StatsRequest();
		// For example, resumed at 10000 ms and paused at 70000 ms sends 60000.
		stats.setTime(System.currentTimeMillis() - time);
		stats.setScore(0);
		// Every entry from this fragment has score 0 and test set to false.
		stats.setTest(false);
		stats.setAppid(getString(R.string.appid));
		request.setRequestObject(stats);
		request.execute();
	}

    /**
     * Nothing is saved, so after recreation lessonId and title come again from the activity
     * intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
