/*
 * Checks that a template link in a web page opens TemplateFragment, and that a template typed
 * there goes to the server and comes back into the list. A user is registered under the server
 * lock and the app is started signed in through SignedInApp. A web page is then opened from the
 * menu, and its web view's client is fed a template link.
 */
package us.dalsano.chat.ui.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.api.ApiServer;
import us.dalsano.chat.R;
import us.dalsano.chat.SignedInApp;
import us.dalsano.chat.ui.MainActivity;

/** A web page's "template" link opens the user's templates; one added there is kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void aTemplateAddedFromTheTemplateLinkIsListedFromTheServer() throws Exception {
        ApiServer.User anna;
        // Registration changes the server's state, so it is done while holding the server's lock.
        synchronized (api) {
            anna = api.register(SignedInApp.profile("Anna"));
        }
        MainActivity main = SignedInApp.start(anna);
        // The page this opens contains the web view that the next lines look up.
        main.handleMenu(17, false);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = main.findViewById(R.id.webview);
        // The link is passed straight to the web view's client, as a click in the page would do,
        // and the app answers by opening TemplateFragment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://webview.chat-service.example/?act=template");
        shadowOf(Looper.getMainLooper()).idle();

        TemplateFragment page = (TemplateFragment) main.getNavigationManager().getActivePage();
        ((TextView) page.requireView().findViewById(R.id.template_input)).setText("Free to talk?");
        page.requireView().findViewById(R.id.template_add).performClick();
        ListView list = page.requireView().findViewById(R.id.template_list);
        // Polls up to 500 times, each time advancing the looper's clock by 10 ms and sleeping 10
        // ms, so about 5 seconds in all, until the saved template is listed.
        for (int i = 0; i < 500 && list.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals("Free to talk?", list.getItemAtPosition(0));
        // The input is emptied once the template has been added.
        assertEquals("", ((TextView) page.requireView().findViewById(R.id.template_input)).getText().toString());
    }
}
