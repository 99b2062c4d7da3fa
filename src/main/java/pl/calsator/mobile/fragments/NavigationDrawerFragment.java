package pl.calsator.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import pl.calsator.mobile.adapters.MenuArrayAdapter;
import pl.calsator.mobile.callbacks.FragmentCallback;
import pl.calsator.mobile.dialog.fragments.AboutDialogFragment;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.learning.app.SettingsActivity;
import pl.calsator.mobile.models.MenuListModel;
import pl.calsator.portal.fragments.MenuFragment;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private FragmentCallback mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Set only by setUp(); stays null until the host activity calls it, so every use below checks
     * it or runs after setUp.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * Index into both the drawer list and MainMenu.values(); the two orders must stay aligned or a
     * click opens the wrong screen.
     */
    private int mCurrentSelectedPosition = 0;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any missing activity, intent, extras bundle or key is swallowed here, leaving the
        // position at 0; getInt also yields 0 when the key is absent.
        try
        {
            mCurrentSelectedPosition = getActivity().getIntent().getExtras().getInt("MENU_INDEX");
        }
        catch (Exception ex){}

        // Select either the item requested by the intent or the last selected item.
        if (savedInstanceState != null) {
            // A saved position overrides the intent's MENU_INDEX, so after rotation the user's
            // last choice wins over the launch request.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            // Passing true asks the host to show the restored screen without a transition
            // animation.
            selectItem(mCurrentSelectedPosition, true);
        }
        else
            selectItem(mCurrentSelectedPosition, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout root must itself be a ListView; the cast fails otherwise.
        mDrawerListView = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectItem(position, false);
                        if (mCallbacks != null) {
                            // Runs after the new fragment is requested, so the host clears its
                            // state only once the user has picked an item from the list.
                            mCallbacks.setBackToMainMenu(true);
                        }
                    }
                });
        // This item order must match MainMenu declaration order, because selectItem maps a clicked
        // position through MainMenu.values()[position].
        mDrawerListView.setAdapter(new MenuArrayAdapter(getActivity(), new MenuListModel[]{
                new MenuListModel(getString(R.string.menu_dictionary), R.drawable.book),
                new MenuListModel(getString(R.string.menu_lessons), R.drawable.board),
                new MenuListModel(getString(R.string.menu_mylessons), R.drawable.teacher),
                new MenuListModel(getString(R.string.menu_random), R.drawable.back),
                new MenuListModel(getString(R.string.menu_test), R.drawable.test),
                new MenuListModel(getString(R.string.menu_grammar), R.drawable.cool),
                new MenuListModel(getString(R.string.menu_tabs), R.drawable.table),
                new MenuListModel(getString(R.string.menu_vocab), R.drawable.chart),
                new MenuListModel(getString(R.string.menu_faq), R.drawable.help),

        }));
        // Shows the position chosen in onCreate, which ran before the list existed and so could
        // not check it there.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp() has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must be called after the activity's content view is set, or findViewById returns null
        // and closeDrawer later has no target view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // Add shadow to the drawer
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Requires the host activity to be a BaseActivity; the cast throws otherwise.
        Toolbar toolbar = getActionBar();

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the toolbar.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                toolbar,                          /* toolbar showing the drawer icon */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // would be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the hamburger icon syncs after the activity restores the drawer's open
                // or closed state.
                mDrawerToggle.syncState();
            }
        });

        // Without this listener the toggle never sees drawer slides and the icon and menu would
        // not update.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Safe to call before views or setUp exist: each step skips work whose target is still null,
     * but the position is always recorded.
     */
    private void selectItem(int position, boolean noAnimation) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            // Throws ArrayIndexOutOfBoundsException when position is outside MainMenu's range, for
            // example a bad MENU_INDEX extra.
            MainMenu m = MainMenu.values()[position];
            switch (m) {
                case DICTIONARY: mCallbacks.onItemSelected(new DictionaryFragment(), noAnimation); break;
                case HELP: mCallbacks.onItemSelected(new HelpFragment(), noAnimation); break;
                case LESSONS: mCallbacks.onItemSelected(new LessonsLevelsFragment(), noAnimation); break;
                case MYLESSONS: mCallbacks.onItemSelected(new MenuFragment(), noAnimation); break;
                case RANDOM: mCallbacks.onItemSelected(new RandomWordFragment(), noAnimation); break;
                case GRAMMAR: mCallbacks.onItemSelected(new GrammarTabsFragment(), noAnimation); break;
                case TAB: mCallbacks.onItemSelected(new TablesTabsFragment(), noAnimation); break;
                case TEST: mCallbacks.onItemSelected(new TestFragment(), noAnimation); break;
                case VOCAB: mCallbacks.onItemSelected(new VerbsFragment(), noAnimation); break;
                default: mCallbacks.onItemSelected(new BlankFragment(), noAnimation);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (FragmentCallback) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the required interface so a misconfigured host fails
            // fast on attach.
            throw new ClassCastException("Activity must implement FragmentCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches an activity that has gone.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it takes precedence over the intent extra.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the title of the toolbar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.main, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume the home/hamburger tap before other items are checked.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if(item.getItemId() == R.id.action_about)
        {
            // The child manager ties the dialog's lifetime to this fragment.
            FragmentManager fm = getChildFragmentManager();
            AboutDialogFragment dialogFragment = new AboutDialogFragment();
            dialogFragment.show(fm, "fragment_about_dialog");
            return true;
        }

        if (item.getItemId() == R.id.action_settings) {
            Intent settings = new Intent(getActivity(), SettingsActivity.class);
            startActivity(settings);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the toolbar to show the app name rather than the title of the current screen.
     */
    private void showGlobalContextActionBar() {
        getActionBar().setTitle(R.string.app_name);
    }

    private Toolbar getActionBar()
    {
        return ((BaseActivity) getActivity()).getToolbar();
    }
}
