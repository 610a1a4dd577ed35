/*
 * Tests DialogTranslateFragment over the main screen of a signed-in user, with translations served
 * from the API server's word table. The first test toggles one message between its original text
 * and its translation. The second calls translateText directly, through its overload with a target
 * language only and the one with source and target, first with the server up and then after
 * stopping it, and checks each fallback result.
 */
package us.dalsano.chat.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import standin.api.ApiServer;
import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.TranslateRequestGenderEnum;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.SplashActivity;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The translate dialog of the in-call chat over the app's main screen, against the API stand-in's word table. */
@RunWith(RobolectricTestRunner.class)
public class InCallTranslateTest {
    private ApiServer api;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        // An empty profile is enough here; only the id and token are saved for the launcher.
        ApiServer.User user = api.register(new JsonObject());
        UserPreferences pref = UserPreferences.getInstance();
        pref.saveUserId(user.id);
        pref.saveToken(user.token);
        pref.saveFinishRegister(1);
        // The splash screen, with a finished registration, routes to the main screen; that intent
        // opens MainActivity.
        Intent route = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, route).setup().get();
    }

    @After
    public void stop() {
        // The second test stops the server itself and sets api to null, so the server is stopped
        // only once.
        if (api != null) {
            api.stop();
        }
    }

    @Test
    public void translateShowsTheTranslationAndTogglesBack() throws Exception {
        DialogTranslateFragment dialog = DialogTranslateFragment.newInstance("Bonjour ami!");
        dialog.show(main.getSupportFragmentManager(), "translate");
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = dialog.requireView().findViewById(R.id.txtTranslate);
        TextView label = dialog.requireView().findViewById(R.id.textView2);

        dialog.requireView().findViewById(R.id.btnTranslate).performClick();
        // The label switches at once, while the translated text arrives later from the server.
        assertEquals("Translated", label.getText().toString());
        waitUntil(() -> text.getText().toString().equals("hello friend!"));

        dialog.requireView().findViewById(R.id.btnTranslate).performClick();
        // A second click returns both the label and the text to the original.
        assertEquals("Translate", label.getText().toString());
        assertEquals("Bonjour ami!", text.getText().toString());
    }

    @Test
    public void unchangedTextAndErrorsFallBackAsTheCommentsSay() throws Exception {
        DialogTranslateFragment translator = new DialogTranslateFragment();
        String[] got = new String[4];
        // The target-only overload with the text already in English gives back the input
        // unchanged.
        translator.translateText("1", "hello", "en", TranslateRequestGenderEnum.MALE, TranslateRequestGenderEnum.FEMALE,
                new ArrayList<>(), false, (id, t) -> store(got, 0, t));
        // With source fr and target ja, the result comes from the server's word table.
        translator.translateText("2", "merci", "fr", "ja", TranslateRequestGenderEnum.MALE, TranslateRequestGenderEnum.FEMALE,
                new ArrayList<>(), false, (id, t) -> store(got, 1, t));
        waitUntil(() -> got[0] != null && got[1] != null);
        assertEquals("hello", got[0]);
        assertEquals("ありがとう", got[1]);

        // From here every request fails, to test the error fallbacks.
        api.stop();
        api = null;
        translator.translateText("3", "merci", "en", TranslateRequestGenderEnum.MALE, TranslateRequestGenderEnum.FEMALE,
                new ArrayList<>(), false, (id, t) -> store(got, 2, t));
        translator.translateText("4", "merci", "fr", "en", TranslateRequestGenderEnum.MALE, TranslateRequestGenderEnum.FEMALE,
                new ArrayList<>(), false, (id, t) -> store(got, 3, t));
        waitUntil(() -> got[2] != null && got[3] != null);
        // A failed request through the target-only overload gives an empty string.
        assertEquals("", got[2]);
        // A failed request with an explicit source language gives back the original text.
        assertEquals("merci", got[3]);
    }

    /**
     * Returns Unit because the callback is a Kotlin function type and Java must return its value.
     */
    private static Unit store(String[] into, int i, String value) {
        into[i] = value;
        return Unit.INSTANCE;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Sleeps before idling, for up to 1000 rounds of 10 ms, about ten seconds, and then
        // asserts the condition so a timeout fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, condition.getAsBoolean());
    }
}
