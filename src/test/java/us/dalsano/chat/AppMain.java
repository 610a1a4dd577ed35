package us.dalsano.chat;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.api.ApiServer;
import standin.api.ImageServer;

/**
 * The README's start command (mvn -q test-compile exec:exec@run-app): boots the app in Robolectric
 * from the manifest's launcher and saves a screenshot of what it shows (AppStartTest), with the
 * stand-in API and image servers running.
 */
public final class AppMain {
    public static void main(String[] args) throws Exception {
        ImageServer.start(ImageServer.PORT, ApiServer.start(ApiServer.PORT));
        Result r = JUnitCore.runClasses(AppStartTest.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.toString());
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
