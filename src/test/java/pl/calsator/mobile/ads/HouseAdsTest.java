/*
 * Tests the house ads end to end against a local AdsServer on port 18081. The server serves
 * stubs/ads, or a folder one test builds itself. Starting MainMenuActivity downloads the ad index
 * and images into the cache dir as ad_N image files plus an ad_meta file of "title;url;image path"
 * lines. Pressing Back on the word cards may then start CalsatorAdActivity with one of the cached
 * ads. The AsyncTask executor is replaced in @Before so the cache is complete by the time setup()
 * returns, and the ConnectivityManager shadow switches the device between online and offline.
 */
package pl.calsator.mobile.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.CalsatorAdActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.stubs.AdsServer;

/**
 * House ads: the main menu fills the cache from the ad server stand-in, and leaving the word
 * cards shows a cached ad in CalsatorAdActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HouseAdsTest {

    /** title, url and image colour of the ads in stubs/ads/index.json */
    private static final String[][] ADS = {
            {"Kurs portugalskiego dla początkujących", "https://example.com/kurs-portugalskiego", "ad1.png"},
            {"Rozmówki portugalskie w podróży", "https://example.com/rozmowki", "ad2.png"},
            {"Słownik portugalsko-polski", "https://example.com/slownik", "ad3.png"}};

    /**
     * Holds the replacement index and images served in the refresh test; JUnit deletes the folder
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A test may swap this for a new server, so stopServer always stops whichever one is current.
     */
    private AdsServer server;

    @Before
    public void startServer() throws Exception {
        // Both CalsatorAds and LoadIntent run in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The refresh test reuses this port, so it stops this server before starting its own.
        server = new AdsServer(18081, "stubs/ads");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mainMenuStartFillsTheCacheFromTheAdServer() throws Exception {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        // ad_meta holds one line per ad, in index order, pairing each ad's title and url with the
        // absolute path of its ad_i image. Pixel (10,10) of each saved image is compared with
        // pixel (0,0) of the source image, which shows the image bytes were stored and not just
        // named.
        List<String> meta = Files.readAllLines(new File(menu.getCacheDir(), "ad_meta").toPath());
        assertEquals(3, meta.size());
        for (int i = 0; i < 3; i++) {
            File image = new File(menu.getCacheDir(), "ad_" + i);
            assertEquals(ADS[i][0] + ";" + ADS[i][1] + ";" + image.getAbsolutePath(), meta.get(i));
            assertEquals(colour(ADS[i][2]), BitmapFactory.decodeFile(image.getPath()).getPixel(10, 10));
        }
    }

    @Test
    public void leavingTheWordCardsOfflineShowsTheCachedAdWhoseTapOpensItsAddressAndCloseOnlyClosesIt() {
        Intent cards = wordCardsIntent();
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, cards).setup();
        // Going offline after the menu run leaves the cache it filled intact, and this test
        // expects a cached ad to appear on leaving.
        setOffline();

        CalsatorAdActivity ad = leave(controller);

        assertNotNull(ad);
        String title = ((TextView) ad.findViewById(R.id.adTitle)).getText().toString();
        // find fails the test if the shown title belongs to no ad in ADS. The matched row supplies
        // the url and image that the next checks use.
        String[] shown = find(title);
        Bitmap image = ((BitmapDrawable) ((ImageView) ad.findViewById(R.id.adImage)).getDrawable()).getBitmap();
        assertEquals(colour(shown[2]), image.getPixel(32, 32));

        // Tapping the image must start an ACTION_VIEW intent for the ad's url and also finish the
        // ad screen.
        ad.findViewById(R.id.adImage).performClick();
        Intent browser = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(shown[1], browser.getDataString());
        assertTrue(ad.isFinishing());

        // The close button closes the same ad without opening it.
        CalsatorAdActivity again = Robolectric.buildActivity(CalsatorAdActivity.class, ad.getIntent()).setup().get();
        again.findViewById(R.id.adClose).performClick();
        assertTrue(again.isFinishing());
        Intent opened = shadowOf(again).getNextStartedActivity();
        // Close may start some other activity, but never one that views the ad's url.
        assertTrue(opened == null || !Intent.ACTION_VIEW.equals(opened.getAction()));
    }

    @Test
    public void leavingTheWordCardsOnlineShowsTheHouseAdAboutOneTimeInTen() {
        Intent cards = wordCardsIntent();
        int shown = 0;
        // Each of the 100 rounds builds a fresh card screen and leaves it, giving an independent
        // draw. Every ad that does appear must still be one of ADS.
        for (int i = 0; i < 100; i++) {
            CalsatorAdActivity ad = leave(Robolectric.buildActivity(BaseActivity.class, cards).setup());
            if (ad != null) {
                find(((TextView) ad.findViewById(R.id.adTitle)).getText().toString());
                shown++;
            }
        }
        // 10 expected; 0 or 35+ is next to impossible for a one-in-ten draw.
        assertTrue("shown " + shown, shown > 0 && shown < 35);
    }

    @Test
    public void withNoCachedAdLeavingTheWordCardsOfflineShowsNothing() {
        // Going offline before the menu runs means nothing is downloaded, so the cache has no ads
        // to show.
        setOffline();
        Intent cards = wordCardsIntent();

        assertNull(leave(Robolectric.buildActivity(BaseActivity.class, cards).setup()));
    }

    @Test
    public void getAdReadsBackTheMetaLines() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File meta = new File(context.getCacheDir(), "ad_meta");
        // An ad_meta file with no lines makes getAd return null rather than fail.
        Files.write(meta.toPath(), new byte[0]);
        assertNull(CalsatorAds.getAd(context));

        // Each line splits on ';' into title, url and image path, with the '?' and '=' inside the
        // url left intact. Sixty draws from two lines are expected to reach both.
        Files.write(meta.toPath(), "Tytuł A;https://a.example/x?y=1;/c/ad_0\nTytuł B;https://b.example/;/c/ad_1\n"
                .getBytes("UTF-8"));
        Set<String> drawn = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            MetaDataModel ad = CalsatorAds.getAd(context);
            drawn.add(ad.getTitle() + "|" + ad.getUrl() + "|" + ad.getImageLocation());
        }
        assertEquals(new HashSet<>(Arrays.asList("Tytuł A|https://a.example/x?y=1|/c/ad_0",
                "Tytuł B|https://b.example/|/c/ad_1")), drawn);
    }

    @Test
    public void refreshKeepsAtMostThreeAdsSkipsAFailedImageAndOfflineKeepsTheOldCache() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // A one-byte image and a meta line pointing at it stand for a cache left by an earlier
        // refresh.
        Files.write(new File(cache, "ad_7").toPath(), new byte[]{1});
        Files.write(new File(cache, "ad_meta").toPath(), "Stara;https://old.example/;/c/ad_7\n".getBytes("UTF-8"));

        NetworkInfo network = setOffline();
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        // Offline, the menu start leaves both old files exactly as they were.
        assertEquals(Arrays.asList("ad_7", "ad_meta"), sorted(cache.list()));

        File served = folder.newFolder("ads");
        for (String name : new String[]{"ad1.png", "ad2.png", "ad3.png"}) {
            Files.copy(Paths.get("stubs/ads", name), new File(served, name).toPath());
        }
        // The new index has four entries. The second entry names an image the served folder does
        // not have.
        Files.write(new File(served, "index.json").toPath(), ("[{\"title\":\"T0\",\"url\":\"u0\",\"image\":\"ad1.png\"},"
                + "{\"title\":\"T1\",\"url\":\"u1\",\"image\":\"missing.png\"},"
                + "{\"title\":\"T2\",\"url\":\"u2\",\"image\":\"ad3.png\"},"
                + "{\"title\":\"T3\",\"url\":\"u3\",\"image\":\"ad2.png\"}]").getBytes("UTF-8"));
        server.stop();
        server = new AdsServer(18081, served.getPath());
        server.start();
        // The network saved by setOffline is restored, so the next menu start refreshes against
        // the new server.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        Robolectric.buildActivity(MainMenuActivity.class).setup();

        // Image files take their entry's position in the index, so the skipped second entry leaves
        // no ad_1. T3, the fourth entry, is not stored even though its image exists, and the old
        // ad_7 is gone.
        assertEquals(Arrays.asList("ad_0", "ad_2", "ad_meta"), sorted(cache.list()));
        assertEquals(Arrays.asList("T0;u0;" + new File(cache, "ad_0").getAbsolutePath(),
                "T2;u2;" + new File(cache, "ad_2").getAbsolutePath()),
                Files.readAllLines(new File(cache, "ad_meta").toPath()));
    }

    /** Starts the main menu (which fills the cache) and taps Continue; returns the word cards' intent. */
    private static Intent wordCardsIntent() {
        // The click only queues the start of the card screen, so the looper is idled before the
        // started intent is read. Tests reuse the returned intent to build fresh card screens.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.ContinueButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Presses Back on the word cards and returns the ad screen started after the delay, if any. */
    private static CalsatorAdActivity leave(ActivityController<BaseActivity> controller) {
        BaseActivity cards = controller.get();
        // The ad starts after a delay that follows Back. The card screen is torn down, then the
        // looper is advanced 1500 ms. Started intents are then drained until one targets
        // CalsatorAdActivity.
        cards.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent intent;
        while ((intent = shadowOf(cards).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(CalsatorAdActivity.class.getName())) {
                return Robolectric.buildActivity(CalsatorAdActivity.class, intent).setup().get();
            }
        }
        return null;
    }

    private static String[] find(String title) {
        for (String[] ad : ADS) {
            if (ad[0].equals(title)) {
                return ad;
            }
        }
        throw new AssertionError("no ad titled " + title);
    }

    private static int colour(String image) {
        // This path is relative to the working directory, so the tests must run where stubs/ads
        // can be found.
        return BitmapFactory.decodeFile("stubs/ads/" + image).getPixel(0, 0);
    }

    /** Takes the device offline and returns the network it had. */
    private static NetworkInfo setOffline() {
        // The old network is returned so a test can restore it through the shadow. A null active
        // network is what these tests use as offline.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return network;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static List<String> sorted(String[] names) {
        // Sorts in place because File.list returns names in no fixed order.
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
