package pl.calsator.mobile.callbacks;

import android.support.v4.app.Fragment;

/**
 * Implemented by the host so fragments can report selections and set where Back leads.
 */
public interface FragmentCallback {
    // Callback for fragment actions
    public void onItemSelected(Fragment fragment, Boolean isFromState);

    // Callback for making Back return to the main menu
    public void setBackToMainMenu(boolean backToMainMenu);
}
