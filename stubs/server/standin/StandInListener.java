package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server when the test run starts, before any test class runs, so that no test
 * (in any order) lets the app read its server addresses before the server is up. Surefire runs it
 * when its configuration names it as the "listener" property.
 */
public class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StandInServer.start();
    }
}
