/*
 * Starts two local HTTP servers, one serving src/main/assets and one serving stubs/ads. It then
 * builds MainMenuActivity, drains the main looper, renders the window's decor view into a bitmap
 * saved as PNG, and walks the view tree to print visible text. The servers stop in a finally
 * block, so a failed launch still frees their ports.
 */
package pl.calsator;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.stubs.AdsServer;
import pl.calsator.stubs.PortalServer;

/**
 * The README's start command: runs the stand-in servers of stubs/, launches MainMenuActivity in
 * Robolectric, writes the screen to target/main-menu.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        PortalServer portal = new PortalServer(18080, "src/main/assets");
        AdsServer ads = new AdsServer(18081, "stubs/ads");
        portal.start();
        ads.start();
        try {
            MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
            // Idling the main looper runs the posted work before the screen is captured.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // The @Config qualifiers give a 360×640 dp screen at xhdpi (2×), which is 720×1280 px,
            // and the bitmap takes the decor view's size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/main-menu.png; texts shown:");
            printTexts(root);
        } finally {
            ads.stop();
            portal.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree. Buttons and
        // EditTexts are TextViews, so their text prints too, while empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
