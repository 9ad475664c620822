package unnamed;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** Runs a test class's tests with the map server stand-in on a loopback port. */
public abstract class WithMapServer
{
    /**
     * Set once per test class by startServer, as a string so it goes straight into the system
     * property.
     */
    protected static String port;

    @BeforeClass
    public static void startServer() throws Exception
    {
        port = Emulator.startMapServer();
    }

    @AfterClass
    public static void stopServer()
    {
        Emulator.stopMapServer();
    }

    @Before
    public void setProxy() throws Exception
    {
        // Set again before every test, so a change to the property by an earlier test does not
        // carry over.
        System.setProperty("http.proxyPort", port);
    }
}
