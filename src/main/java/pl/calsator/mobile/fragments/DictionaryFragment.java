/*
 * Dictionary screen: an autocomplete field suggests entries, and picking one stores it in the
 * database history and refreshes the history list below. The history adapter is built in
 * onActivityCreated from the database, after onCreateView has found the list view, and the click
 * listener reuses that same adapter. An options item toggles the dictionary language and rebuilds
 * the view by detaching and reattaching the fragment. A help activity pops up on display when the
 * Tools setting allows it and the fragment is not being restored.
 */
package pl.calsator.mobile.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import pl.calsator.mobile.adapters.DictionaryAutocompleteAdapter;
import pl.calsator.mobile.adapters.ListAdapter;
import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.HelpDictionaryActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.TableItemModel;
import pl.calsator.mobile.tools.Tools;

public class DictionaryFragment extends Fragment {
    private ListView listview;
    private ListAdapter historyAdapter;
    private boolean showHelp;

    public static DictionaryFragment newInstance() {
        return new DictionaryFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Defaults to true on a fresh start; with saved state it reads false, because
        // onSaveInstanceState always stores false, so the help popup is not reopened on
        // recreation.
        showHelp = true;
        
        if(savedInstanceState != null) {
            showHelp = savedInstanceState.getBoolean("ShowHelp");
        }
        
        View rootView = inflater.inflate(R.layout.fragment_dictionary, container, false);
        final AutoCompleteTextView dictionaryWord = (AutoCompleteTextView) rootView.findViewById(R.id.dictionaryWord);
        dictionaryWord.setAdapter(new DictionaryAutocompleteAdapter(rootView.getContext(), R.layout.dictionary_item));
        dictionaryWord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TableItemModel tblItemModel = (TableItemModel) parent.getItemAtPosition(position);
                
                // A new DBAdapter is opened for each click and closed only after the history is
                // reread, so the list shows the row just added.
                DBAdapter db = new DBAdapter(getActivity());
                db.open();
                db.addHistoryWord(tblItemModel);

                historyAdapter.clear();
                historyAdapter.addAll(db.getDictionaryHistoryWords());
                historyAdapter.notifyDataSetChanged();
                db.close();
                // Clearing the field lets the next search start empty.
                dictionaryWord.setText("");
            }

        });
        
        listview = (ListView) rootView.findViewById(R.id.tableList);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_dictionary));
        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        // historyAdapter must exist before the first suggestion click; it is created here, once
        // the view from onCreateView is in place.
        historyAdapter = new ListAdapter(getActivity(), db.getDictionaryHistoryWords());
        db.close();
        listview.setAdapter(historyAdapter);
        
        // The popup needs both the stored Tools setting and showHelp, so it appears only when the
        // fragment is not restored from saved state.
        if(Tools.showDictionaryHelp(getActivity())) {
            if(showHelp) {
                Intent popupWindow = new Intent(getActivity(), HelpDictionaryActivity.class);
                startActivity(popupWindow);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 102 is the one matched in onOptionsItemSelected; its label depends on the
        // current dictionary direction read from Tools.
        menu.add(0, 102, 0, 
                Tools.getDictionaryLang(getActivity()) ? R.string.enpl_lang_change : R.string.plen_lang_change)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 102) {
            Tools.changeDictionaryLang(getActivity());
            // Detach then attach tears down and recreates the view, so onCreateView runs again
            // with the switched language.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this);
            ft.attach(this);
            ft.commit();
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putBoolean("ShowHelp", false);
    }
}
