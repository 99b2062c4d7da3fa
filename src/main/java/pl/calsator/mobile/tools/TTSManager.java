/*
 * Holds process-wide text-to-speech state in static fields and speaks words either through the
 * platform TextToSpeech engine or through bundled MP3 assets. initialize stores the Application
 * that later steps use as their context. configure launches the voice-data check with request code
 * 987, and the host activity must pass its results to onActivityResult, which creates the engine
 * or starts the voice-data install. The init listener sets ttsConfigured, which sayIt checks to
 * choose between the engine and a MediaPlayer playing the asset whose tag DBAdapter finds for the
 * word.
 */
package pl.calsator.mobile.tools;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.R;

public class TTSManager {
    private static Application appContext;
    private static TextToSpeech mTTS;
    private static boolean ttsConfigured=false;

    private static final String SOUNDS_FOLDER = "sounds";

    /**
     * Must run before onActivityResult, installVoiceData or sayIt, because each of them uses
     * appContext.
     */
    public static void initialize(Application appContext){
        TTSManager.appContext = appContext;
    }

    public static void configure(Activity activity) {
        try {
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // Request code 987 is the value onActivityResult matches to recognise this check.
            activity.startActivityForResult(checkTTSIntent, 987);
        } catch (ActivityNotFoundException e) {
            Log.e("TTS", "Oops! The function is not available in your device."
                    + e.fillInStackTrace());
        }
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns true for the TTS check whatever its outcome, so the caller knows the result was
        // consumed here; any other code returns false.
        if (requestCode == 987) {

            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // the user has the necessary data - create the TTS
                mTTS = new TextToSpeech(appContext, ttsListener);
            } else {
                // no data - install it now
                installVoiceData();
            }
            return true;
        }
        return false;
    }

    private static void installVoiceData() {
        Intent installIntent = new Intent();
        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        // NEW_TASK is required because the activity is started from the Application context, not
        // from an Activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricts the install request to the activity in that one package; if none is found the
        // failure is only logged.
        installIntent.setPackage("com.google.android.tts");
        try {
            Log.v("TTS", "Installing voice data: "+installIntent.toUri(0));
            appContext.startActivity(installIntent);
        }
        catch (ActivityNotFoundException ex) {
            Log.e("TTS", "Failed to install TTS data, no acitivty found for "+installIntent+")");
        }
    }

    public static void shutdown() {

        // Calling shutdown before any engine exists does nothing.
        if( mTTS != null )
        {
            mTTS.stop();
            mTTS.shutdown();
            ttsConfigured=false;
        }
    }

    public static void sayIt(String text){

        if(ttsConfigured){
            // QUEUE_FLUSH drops any speech still queued, so a new word interrupts the previous
            // one.
            mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
        else {

            MediaPlayer mediaPlayer = new MediaPlayer();
            AssetManager assetManager = appContext.getResources().getAssets();
            try {
                DBAdapter db = new DBAdapter(appContext);
                db.open();

                // The database maps the word to a sound tag, which names the asset, for example a
                // tag t gives sounds/t.mp3.
                String tag = db.getSoundTagByWord(text);

                db.close();
                AssetFileDescriptor descriptor = assetManager.openFd(SOUNDS_FOLDER + "/" + tag + ".mp3");
                // Offset and length are passed because the descriptor can cover a region inside a
                // larger file rather than a standalone file.
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                // prepare is synchronous, so start only runs once the player is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();


                // The player is released on completion, or in the catch below if a step throws.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                    }
                });
            } catch (Exception e) {
                // Any failure in lookup, asset opening or playback frees the player and shows a
                // toast with the text instead of speaking it.
                mediaPlayer.release();
                Toast.makeText(appContext, "TTS Not Available: "+text, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    public static boolean isTTSConfigured(){
        return ttsConfigured;
    }

    private static TextToSpeech.OnInitListener ttsListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            // Set before checking the status so that only the failure paths below clear it again.
            ttsConfigured=true;
            if (status == TextToSpeech.SUCCESS) {
                // The locale is built from two string resources, used as language and country.
                int result = mTTS.setLanguage(new Locale(appContext.getString(R.string.tts_localization_1), appContext.getString(R.string.tts_localization_2)));

                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    ttsConfigured=false;
                }

            } else {
                Log.e("TTS", "Could not initialize TextToSpeech.");
                ttsConfigured=false;
            }
        }
    };

}
