package standin;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * A base class for tests against the stand-in server: it starts the server (once per JVM) before
 * the test class runs, so before any app class reads the server address, and reloads the accounts
 * before each test, so that a test that changes an account does not change the next one's.
 * Without the base class, call StandIn.start() in a static initializer or in @BeforeClass.
 */
public abstract class StandIn {

    @BeforeClass
    public static void start() {
        StandInServer.start();
    }

    @Before
    public void resetAccounts() throws Exception {
        StandInServer.reset();
        // On a phone the manifest's FirebaseInitProvider does this; Robolectric starts no provider.
        if (RuntimeEnvironment.application != null) FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // FileProvider keeps the paths of the files folder it first saw; each test has its own folder.
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }
}
