package us.dalsano.chat;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command (mvn -q test-compile exec:exec@run-app): boots the app in Robolectric
 * from the manifest's launcher, with the stand-in servers running, and saves a screenshot of the
 * first screen of each route (AppStartTest).
 */
public final class AppMain {
    public static void main(String[] args) {
        // Only AppStartTest is run, since its routes give the screenshots.
        Result r = JUnitCore.runClasses(AppStartTest.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.toString());
            System.err.println(f.getTrace());
        }
        // The exit code is 0 only when every test passed, so a script can rely on it.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
