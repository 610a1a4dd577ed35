package us.dalsano.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The launcher: a signed-in user (a user id and a finished registration) goes to the main screens,
 * anyone else to sign-up.
 */
public class SplashActivity extends Activity {
    private static final String SIGN_UP_ACTIVITY = "us.dalsano.chat.ui.account.SignUpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserPreferences pref = UserPreferences.getInstance();
        // the news pop up once a start, unless they were turned off for the day
        pref.setShowNewsPopup(true);
        Intent intent;
        // Signed in requires all three: a non-null user id, a non-empty user id, and finished
        // registration equal to 1. A user who stopped before finishing the profile goes back to
        // sign-up.
        if (pref.getUserId() != null && pref.getUserId().length() > 0 && pref.getFinishRegister() == 1) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent().setClassName(this, SIGN_UP_ACTIVITY);
        }
        startActivity(intent);
        // Finished so that back from the next screen does not return to the launcher.
        finish();
    }
}
