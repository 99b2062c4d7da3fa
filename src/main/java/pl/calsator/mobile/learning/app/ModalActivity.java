package pl.calsator.mobile.learning.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

/**
 * Shows one grammar, table or verb file: a toolbar with a back arrow and the fragment whose class
 * name comes in the FragmentName extra. The fragment reads the title and file path from this
 * activity's intent and sets the title through updateTitle.
 */
public class ModalActivity extends AppCompatActivity {

    /**
     * Extra key for the fully qualified name of the fragment class to show.
     */
    public static String FragmentObjectTag = "FragmentName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            startWithFragment(getIntent().getStringExtra(FragmentObjectTag));
        }
    }

    public void updateTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The named class needs a public no-argument constructor; an unknown or empty name only prints
     * a stack trace and leaves the container empty.
     */
    private void startWithFragment(String fragmentName) {
        try {
            Fragment fragment = (Fragment) Class.forName(fragmentName).getConstructor().newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
