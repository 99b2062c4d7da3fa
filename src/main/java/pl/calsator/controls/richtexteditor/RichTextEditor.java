/*
 * Hosts an HTML editing page from the app assets in a WebView and drives it with RTE script calls.
 * Commands sent before the page has loaded are held by a background task until the ready flag is
 * set. The page returns content through callback-scheme navigations, which are intercepted and
 * cached. It reports its active tags through the bridge named app.
 */
package pl.calsator.controls.richtexteditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RichTextEditor extends WebView {

    private static final String CALLBACK_SCHEME = "re-callback://";
    private static final String INDEX_HTML = "file:///android_asset/index.html";
    /**
     * Static and single-threaded, so it is shared by every editor instance: waiting tasks run one
     * at a time in submission order, and queued commands keep their order.
     */
    private static ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
    private String[] selectedTags;
    private OnTagChangeListener onTagChangeListener;

    private String content;
    /**
     * Volatile because onPageFinished writes it on the UI thread while WaitTask polls it on the
     * executor thread.
     */
    private volatile boolean ready = false;


    public RichTextEditor(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public RichTextEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        getSettings().setJavaScriptEnabled(true);

        addJavascriptInterface(new WebViewJavaScriptInterface(), "app");

        setWebChromeClient(new WebChromeClient());

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the asset page counts as ready; finishing any other URL clears the flag
                // again.
                ready = url.equalsIgnoreCase(INDEX_HTML);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String decode;
                try {
                    decode = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return false;
                }
                // Return true if this is our scheme.
                if (TextUtils.indexOf(url, CALLBACK_SCHEME) == 0) {
                    callback(decode);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        loadUrl(INDEX_HTML);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    private void callback(String text) {
        content = text.replaceFirst(CALLBACK_SCHEME, "");
    }

    public void setHtml(String contents) {
        if (contents == null) {
            contents = "";
        }
        try {
            // URL encoding leaves no quote or backslash in the text, so it cannot end the
            // single-quoted script literal early; spaces become '+'.
            exec("javascript:RTE.setHtml('" + URLEncoder.encode(contents, "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
            // No handling
        }
        // The cache is updated at once, even while the command still waits for the page, so
        // getHtml returns this value immediately.
        content = contents;
    }

    public String getHtml() {
        return content;
    }

    public void undo() {
        exec("javascript:RTE.undo();");
    }

    public void redo() {
        exec("javascript:RTE.redo();");
    }

    public void setBold() {
        exec("javascript:RTE.setBold();");
    }

    public void setItalic() {
        exec("javascript:RTE.setItalic();");
    }

    public void setFontSize(int size) {
        exec("javascript:RTE.setFontSize(" + size + ")");
    }

    private void exec(final String trigger) {
        if (ready) {
            load(trigger);
        } else {
            //Waiting for ready
            WaitTask w = new WaitTask(trigger);
            w.executeOnExecutor(threadExecutor);
        }
    }

    private void load(String trigger) {
        evaluateJavascript(trigger, null);
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        this.onTagChangeListener = listener;
    }

    /**
     * Replays the last reported tags to the listener; they are null until the page has called
     * setButtonState.
     */
    public void getTags() {
        if (this.onTagChangeListener != null)
            this.onTagChangeListener.onEvent(selectedTags);
    }

    private class WaitTask extends AsyncTask<Void, Void, Void> {

        private String mTrigger;

        public WaitTask(String trigger) {
            this.mTrigger = trigger;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Polls every 100 ms until the page is ready; onPostExecute then runs the command on
            // the UI thread.
            while (!ready) {
                sleep(100);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            load(mTrigger);
        }

        private synchronized void sleep(long l) {
            try {
                wait(l);
            } catch (InterruptedException e) {
            }
        }
    }

    private class WebViewJavaScriptInterface {

        /**
         * Called by page script through the app bridge, which runs on a WebView background thread,
         * so the listener is invoked off the UI thread.
         */
        @JavascriptInterface
        public void setButtonState(String[] str) {
            selectedTags = str;
            if (onTagChangeListener != null)
                onTagChangeListener.onEvent(str);
        }
    }
}
