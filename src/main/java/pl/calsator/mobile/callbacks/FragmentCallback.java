package pl.calsator.mobile.callbacks;

import android.support.v4.app.Fragment;

/**
 * Implemented by the host so fragments can report selections and ask it to clear state.
 */
public interface FragmentCallback {
    // Callback for fragment actions
    public void onItemSelected(Fragment fragment, Boolean isServer);

    // Callback for clearing struct
    public void clearStuct(boolean bool);
}
