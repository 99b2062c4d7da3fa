/*
 * Registration form that also loads a banner ad, targeted by the last known location when there is
 * one. Pressing Sign up checks all five inputs every time, so each invalid field shows its own
 * error in one pass. Only when no check failed are the trimmed values handed to
 * ParseComServerAuthenticate.signUp. The rules link opens the URL from the rules_url string in a
 * browser.
 */
package pl.calsator.portal.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.authenticator.ParseComServerAuthenticate;
import pl.calsator.portal.tools.Tools;

public class SignOnActivity extends Activity {

    private EditText nameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText passEditText;
    private CheckBox rulesCheckBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register);

        Location location = Tools.getLastKnownLocation(this);
        AdRequest.Builder builder = new AdRequest.Builder();
        // With no known location, the ad request is built without one.
        if (location != null) {
            builder.setLocation(location);
        }

        final AdView adView = (AdView) findViewById(R.id.adView);
        // The ad view is shown only once an ad has loaded and is set to GONE on failure, so a
        // failed ad leaves no empty space in the layout.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(builder.build());

        nameEditText = (EditText) findViewById(R.id.NameText);
        lastNameEditText = (EditText) findViewById(R.id.LastnameText);
        emailEditText = (EditText) findViewById(R.id.EmailText);
        passEditText = (EditText) findViewById(R.id.PasswordText);
        rulesCheckBox = (CheckBox) findViewById(R.id.checkBox);

        TextView rulesTextView = (TextView) findViewById(R.id.RulesTextButton);
        Button signUpButton = (Button) findViewById(R.id.SignUpButton);

        rulesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rules_url)));
                startActivity(browserIntent);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures are collected here instead of returning at the first one, so every bad
                // field is flagged at once.
                Boolean cancel = false;
                String name = nameEditText.getText().toString().trim();
                if (!isValidText(name)) {
                    nameEditText.setError(getString(R.string.validator_name));
                    cancel = true;
                }

                String lastName = lastNameEditText.getText().toString().trim();
                if (!isValidText(lastName)) {
                    lastNameEditText.setError(getString(R.string.validator_lastname));
                    cancel = true;
                }

                String email = emailEditText.getText().toString().trim();
                if (!isValidEmail(email)) {
                    emailEditText.setError(getString(R.string.validator_email));
                    cancel = true;
                }

                // The password is trimmed like the other fields, so leading and trailing spaces
                // neither count toward its length nor get sent.
                String password = passEditText.getText().toString().trim();
                if (!isValidPassword(password)) {
                    passEditText.setError(getString(R.string.validator_pass));
                    cancel = true;
                }

                if (!rulesCheckBox.isChecked()) {
                    // The checkbox gets an error too, so unaccepted rules block the submit like a
                    // bad field does.
                    rulesCheckBox.setError(getString(R.string.validator_rules));
                    cancel = true;
                }

                if (!cancel) {
                    submitForm(name, lastName, email, password);
                }
            }
        });
    }

    /**
     * True for any non-empty string; since callers pass trimmed text, a field of only spaces
     * fails.
     */
    private boolean isValidText(String text) {
        if (text != null && text.length() > 0) {
            return true;
        }
        return false;
    }

    private boolean isValidEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        // The local part allows letters, digits, underscore, hyphen and plus, with optional
        // dot-separated parts; after the domain labels, the final part must be at least two
        // letters, so an address whose last part is one letter, or contains a digit, fails.
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private boolean isValidPassword(String pass) {
        // After trimming, at least four characters are needed: "abc" fails and "abcd" passes.
        if (pass != null && pass.length() > 3) {
            return true;
        }
        return false;
    }

    private void submitForm(String name, String lastName, String email, String password) {
        // Each valid submit creates a new authenticator and passes this activity as the first
        // argument to signUp; what happens after signing up is left to signUp.
        ParseComServerAuthenticate parseComServerAuthenticate = new ParseComServerAuthenticate();
        parseComServerAuthenticate.signUp(this, name, lastName, email, password);
    }
}
