/*
 * Shows a confirmation dialog for logging out. On OK it signs out of Facebook, clears the Facebook
 * and portal login flags and the session through Tools, and removes every account of the app's
 * auth type. It then deletes the portal words from the local database and starts the main menu in
 * a new task. Cancel only closes the dialog.
 */
package pl.calsator.portal.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.portal.tools.Tools;

public class LogoutDialogFragment extends DialogFragment {
	private AccountManager mAccountManager;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Kept in a field because the OK listener runs after this method returns and needs it to
		// list and remove accounts.
		mAccountManager = AccountManager.get(getActivity());

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.pref_portal_logout)
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   LoginManager.getInstance().logOut();
					   Tools.setFacebookLogin(getActivity(), false);
					   Tools.setPortalLogin(getActivity(), false);
					   Tools.setSession(getActivity(), null);
					   for (Account account : mAccountManager.getAccounts()) {
						   // Only accounts whose type equals the auth_type string are removed.
						   // removeAccount gets no callback or handler, so the loop does not wait
						   // for any removal to finish.
						   if (account.type.equals(getString(R.string.auth_type))){							   
							   mAccountManager.removeAccount(account, null, null);
						   }
					   }
					   
					   // delete portal words from local database
					   DBAdapter db = new DBAdapter(getActivity());
					   // The adapter must be opened before delAllPortalWords, and it is closed
					   // right after so the handle is not left open.
					   db.open();
					   db.delAllPortalWords();
					   db.close();
					   
					   // Runs last, after all local login state is cleared, so the main menu opens
					   // in a signed-out state.
					   onLogout();
		           }
		       })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               //User cancelled the dialog
		           }
		       });
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	public void onLogout() {
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the main menu the root of a fresh task and drops
        // the activities behind it, so Back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        LoadIntent logout = new LoadIntent(getActivity(), intent);
        logout.execute();
	}

}
