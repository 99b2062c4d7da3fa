/*
 * Shows one cached house ad from three intent extras, stored under the public keys below, which
 * the launching code must fill with the image file path, the title and the address. The image is
 * decoded from its file once, at creation. Tapping it hands the address to whatever activity
 * handles ACTION_VIEW and then closes this screen.
 */
package pl.calsator.mobile.learning.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Full-screen house ad: the cached image with the ad's title. A tap on the image opens the ad's
 * address in a browser and closes the ad; the close button only closes it.
 */
public class CalsatorAdActivity extends Activity {
    /**
     * Keys under which the caller puts the absolute image path, the title and the address a tap
     * opens.
     */
    public static final String AD_IMAGE_LOCATION = "ad_image_location";
    public static final String AD_TITLE = "ad_title";
    public static final String AD_URL = "ad_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_calsator_ad);

        Intent intent = getIntent();
        // Declared final so the click listener below can capture it.
        final String url = intent.getStringExtra(AD_URL);

        ((TextView) findViewById(R.id.adTitle)).setText(intent.getStringExtra(AD_TITLE));

        ImageView image = (ImageView) findViewById(R.id.adImage);
        // decodeFile returns null for a missing or unreadable file, which leaves the image view
        // empty.
        image.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra(AD_IMAGE_LOCATION)));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse does not validate the address; if no app handles it, startActivity
                // throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Finishing after starting the viewer removes the ad from the back stack, so Back
                // returns past it.
                finish();
            }
        });

        findViewById(R.id.adClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
