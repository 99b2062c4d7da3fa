package pl.calsator.mobile.learning.app;

import android.app.Application;
import android.content.Context;

import pl.calsator.mobile.tools.TTSManager;
import pl.calsator.mobile.tools.Tools;

/**
 * The application object: keeps the application context for code without one of its own, hands
 * it to the text-to-speech manager and counts app starts for the rate dialog.
 */
public class LearningApplication extends Application {

    /**
     * True until the main menu has shown its start dialog once in this process.
     */
    public static boolean show_info_window = true;

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        TTSManager.initialize(this);
        Tools.openAppIncrement(this);
    }
}
