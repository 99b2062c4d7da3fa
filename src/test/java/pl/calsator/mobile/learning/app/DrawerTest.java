package pl.calsator.mobile.learning.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pl.calsator.mobile.adapters.RecyclerViewAdapter;
import pl.calsator.mobile.fragments.DictionaryFragment;
import pl.calsator.mobile.fragments.TestFragment;
import pl.calsator.mobile.models.MenuListModel;

/**
 * The navigation drawer of the section host: its entries, a pick and the way back to the main
 * menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DrawerTest {

    @Before
    public void setUp() {
        LearningApplication.show_info_window = false;
    }

    @Test
    public void drawerListsTheSectionsAndAPickReplacesTheSectionUntilBackOpensANewMainMenu() throws Exception {
        BaseActivity section = openDictionary();
        RecyclerView drawer = section.findViewById(R.id.RecyclerView);
        int[] titles = {R.string.menu_dictionary, R.string.menu_lessons, R.string.menu_mylessons, R.string.menu_random,
                R.string.menu_test, R.string.menu_grammar, R.string.menu_tabs, R.string.menu_vocab,
                R.string.menu_phrasebook, R.string.menu_faq};
        int[] icons = {R.drawable.book, R.drawable.board, R.drawable.teacher, R.drawable.back, R.drawable.test,
                R.drawable.cool, R.drawable.table, R.drawable.chart, R.drawable.phrasebook, R.drawable.help};
        assertEquals(titles.length, drawer.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            View row = drawer.getChildAt(i);
            assertEquals(section.getString(titles[i]), ((TextView) row.findViewById(R.id.mainText)).getText().toString());
            ImageView icon = row.findViewById(R.id.ico);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(1f, icon.getAlpha(), 0f);
        }

        drawer.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TestFragment);

        section.onBackPressed();
        Intent menu = launched(section, MainMenuActivity.class, 200);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, menu.getFlags());
        assertTrue(section.isFinishing());
    }

    @Test
    public void backFromASectionOpenedOnTheMainMenuOnlyClosesIt() throws Exception {
        BaseActivity section = openDictionary();
        assertTrue(section.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DictionaryFragment);

        section.onBackPressed();

        assertTrue(section.isFinishing());
        assertNull(launched(section, MainMenuActivity.class, 40));
    }

    @Test
    public void disabledEntryIsGreyedAndIgnoresTaps() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(new MenuListModel[]{
                new MenuListModel("Słownik", R.drawable.book, true),
                new MenuListModel("Rozmówki", R.drawable.phrasebook, false)});
        final List<Integer> picked = new ArrayList<>();
        adapter.SetOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                picked.add(position);
            }
        });
        list.setAdapter(adapter);
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        View disabled = list.getChildAt(1);
        assertEquals(0.3f, disabled.findViewById(R.id.mainText).getAlpha(), 0.001f);
        assertEquals(0.3f, disabled.findViewById(R.id.ico).getAlpha(), 0.001f);
        disabled.performClick();
        list.getChildAt(0).performClick();
        assertEquals(1, picked.size());
        assertEquals(0, (int) picked.get(0));
    }

    private static BaseActivity openDictionary() throws InterruptedException {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.DictionaryButton).performClick();
        Intent intent = launched(menu, BaseActivity.class, 200);
        BaseActivity section = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return section;
    }

    /** Waits for the loading task to start an activity of the class; null if none comes. */
    private static Intent launched(Activity from, Class<?> cls, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(from).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && cls.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }
}
