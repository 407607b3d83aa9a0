/*
 * Checks SkillConnectionsClient against a SkillConnectionsDevice installed on the started app, and
 * the Bundle form of StartConnectionRequest. resultFrom installs a device that gives one answer,
 * idles the main looper, starts a connection and waits up to five seconds for the callback. It
 * then tears the sim client manager down so that the next call works against the next device.
 */
package amazon.speech.simclient.skillconnections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.amazon.aiondec.SkillConnectionsDevice;
import com.amazon.aiondec.StartedApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules job 12 rests on: how results come back, and the request's Bundle form. */
@RunWith(RobolectricTestRunner.class)
public class SkillConnectionsClientTest {
    @Rule
    public final StartedApp started = new StartedApp();

    private final StartConnectionRequest request = new StartConnectionRequest.Builder()
            .setUri("connection://Foo/1").setRequesterId("skill").setInput("{}").build();

    @Test
    public void resultNamesMapBackOnTheClientsHandler() throws Exception {
        // A known name maps to its constant, and an unknown name maps to UNSUPPORTED_RESULT. A
        // null answer makes the device throw a RemoteException, which reaches the callback as
        // INTERNAL_ERROR.
        assertEquals(StartConnectionEventResult.SUCCESS, resultFrom("SUCCESS"));
        assertEquals(StartConnectionEventResult.UNSUPPORTED_RESULT, resultFrom("NOT_A_RESULT"));
        assertEquals(StartConnectionEventResult.INTERNAL_ERROR, resultFrom(null));
    }

    @Test
    public void requestSurvivesItsBundleFormAndDefaultsOnCompletion() {
        Bundle bundle = request.toBundle(new Bundle());

        assertEquals(request, StartConnectionRequest.fromBundle(bundle));
        // The builder was not given an OnCompletion, so this shows the default being stored by
        // name.
        assertEquals("SEND_ERRORS_ONLY", bundle.getString(StartConnectionRequest.ON_COMPLETION_PROP));
        // A request with only a URI also survives the round trip, and its input stays null rather
        // than becoming empty.
        StartConnectionRequest bare = new StartConnectionRequest.Builder().setUri("u").build();
        assertEquals(bare, StartConnectionRequest.fromBundle(bare.toBundle(new Bundle())));
        assertNull(bare.getInput());
    }

    private StartConnectionEventResult resultFrom(String answer) throws Exception {
        SkillConnectionsDevice.install(started.get(), answer);
        SkillConnectionsClient client = started.get().getSimClientManager().getSkillConnectionsClient();
        shadowOf(Looper.getMainLooper()).idle();
        BlockingQueue<StartConnectionEventResult> results = new LinkedBlockingQueue<>();
        client.startConnection(request, results::add);
        // poll returns null on timeout, so a callback that never arrives fails the assertion
        // instead of hanging the test.
        StartConnectionEventResult result = results.poll(5, TimeUnit.SECONDS);
        com.amazon.iadscore.sim.SimClientManager.teardown();
        return result;
    }
}
