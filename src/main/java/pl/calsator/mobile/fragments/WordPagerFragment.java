/*
 * Pages through the words of one lesson. The fragment is retained across recreation, reads the
 * lesson id, word id and title from the intent, and loads the lesson's words from the database,
 * filtered by the known-words setting. When the word id is positive, the pager jumps to that word.
 * The previous and next buttons move one page and stop at the ends, and they are hidden on the
 * first and last pages while the pager scrolls. Options item 102 switches the native language and
 * reloads the lesson. reload lets other code switch the lesson.
 */
package pl.calsator.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import pl.calsator.mobile.adapters.WordPagerAdapter;
import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tools.Tools;

public class WordPagerFragment extends Fragment {

    public static String WORD_ID = "wordId";
    public static String LESSON_ID = "lessonId";
    public static String PAGE_TITLE ="title";

    private int wordId;
    private int lessonId;
    private String title;

    private WordPagerAdapter wpa;
    private ViewPager mPager;

    public static WordPagerFragment newInstance() {
        return new WordPagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields across configuration changes, so onCreate and
        // the placeholder adapter are created once per retained instance.
        setRetainInstance(true);
        wpa = new WordPagerAdapter(null,getFragmentManager());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_word, container, false);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        final ImageButton buttonPrev = (ImageButton) rootView.findViewById(R.id.buttonPrev);
        final ImageButton buttonNext = (ImageButton) rootView.findViewById(R.id.buttonNext);

        // The pager opens on page 0 in most cases, so the previous button starts hidden.
        buttonPrev.setVisibility(View.GONE);

        buttonPrev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Moves one page back and stops at 0; on page 0 it stays at 0.
                int next = (mPager.getCurrentItem() == 0) ? 0 : mPager.getCurrentItem() - 1;
                mPager.setCurrentItem(next);
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Moves one page forward and stops at the last index; with 5 words, page 4 stays
                // at 4.
                int next = (mPager.getCurrentItem() == wpa.getCount()-1)
                    ? wpa.getCount()-1 : mPager.getCurrentItem() + 1;
                mPager.setCurrentItem(next);
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Runs repeatedly during scrolling, so button visibility follows the position
                // reported while the pages move.
                if (position == wpa.getCount() - 1) {
                    buttonNext.setVisibility(View.GONE);
                } else {
                    buttonNext.setVisibility(View.VISIBLE);
                }

                if( position==0) {
                    buttonPrev.setVisibility(View.GONE);
                } else {
                    buttonPrev.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_lessons));

        Intent intent = getActivity().getIntent();
        // A word id of 0 means no particular word, so the pager is left where the new adapter puts
        // it.
        lessonId = intent.getIntExtra(LESSON_ID,0);
        wordId = intent.getIntExtra(WORD_ID,0);
        title = intent.getStringExtra(PAGE_TITLE);

        ((BaseActivity) getActivity()).updateTitle(title);

        loadWords(lessonId,wordId,title);
    }

    /**
     * The fields are stored so that a later language switch reloads this lesson and not the one
     * from the intent.
     */
    public void reload(int lessonId, int wordId, String title){
        this.lessonId = lessonId;
        this.wordId = wordId;
        this.title = title;
        loadWords(lessonId,wordId,title);
    }

    private void loadWords(int lessonId, int wordId, String title) {
        // A new adapter is built from a fresh query each time; the database is closed right after
        // the words are read.
        DBAdapter dba = new DBAdapter(getActivity());
        dba.open();
        wpa = new WordPagerAdapter(dba.getLessonWords(lessonId, Tools.showKnownWords(getActivity())),getFragmentManager());
        dba.close();

        mPager.setAdapter(wpa);
        // Only positive ids trigger a jump, to the position that findWordPosition returns for that
        // id.
        if(wordId>0){
            mPager.setCurrentItem(wpa.findWordPosition(wordId));
        }
        wpa.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Id 102 must match the check in onOptionsItemSelected.
        menu.add(Menu.NONE,102,0,getString(R.string.change_lang_ico))
                .setIcon(R.drawable.change_lang_ico)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The lesson is reloaded with word id 0, so the pager does not jump back to the word it
        // showed before.
        if (item.getItemId() == 102)
        {
            Tools.changeNative(getActivity());
            loadWords(lessonId,0,title);
        }
        // The superclass result is returned even after handling 102.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The host activity is asked for its full-screen ad as this view is torn down, before the
     * superclass runs.
     */
    @Override
    public void onDestroyView()
    {
        ((BaseActivity) getActivity()).showFullScreenAd();
        super.onDestroyView();
    }
}
