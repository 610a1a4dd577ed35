package us.dalsano.chat.ui.account;

import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/** Keeps or forgets the session a sign-in or registration gave. */
public class AuthenticationUtil {

    /** Saves the session, the user and the server's settings, and when the sign-in happened. */
    public static void saveAuthenticationSuccessData(AuthenticationData data, boolean withRegisterState) {
        UserPreferences.getInstance().saveSuccessLoginData(data, withRegisterState);
        Preferences preferences = Preferences.getInstance();
        preferences.saveTimeSetting(data);
        preferences.savePointSetting(data);
        // Sign-in time in milliseconds since the epoch.
        preferences.saveTimeRelogin(System.currentTimeMillis());
    }

    /** Forgets the session, so the next start is not signed in. */
    public static void clearAuthenticationData() {
        UserPreferences preferences = UserPreferences.getInstance();
        // Clearing the user id and setting finished registration to 0 is enough to fail
        // SplashActivity's signed-in check on the next start.
        preferences.saveToken(null);
        preferences.saveUserId(null);
        preferences.saveFinishRegister(0);
    }
}
