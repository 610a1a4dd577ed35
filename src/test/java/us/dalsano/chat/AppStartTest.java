package us.dalsano.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the manifest's application class is created and holds its instance. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheApplication() {
        assertSame(RuntimeEnvironment.getApplication(), BaseApp.get());
        assertNotNull(BaseApp.get().getEventObservable());
        System.out.println("App started: BaseApp.onCreate ran. The launcher activity (SplashActivity)"
                + " comes with issue 4, the UI base issue.");
    }
}
