/*
 * Checks what IAdsServiceApplication.onCreate wires and what onTerminate undoes. The manager must
 * handle exactly four client message types, and both config storages must exist. The APL state
 * holder must list the manager and the bleedover observer in that order. The Aria receiver must
 * hear only Aria's package broadcasts. After onTerminate the observers must be gone and the
 * receiver unregistered.
 */
package com.amazon.aiondec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.amazon.aiondec.api.model.Message;
import com.amazon.iadscore.aplstate.APLStateHolder;
import com.amazon.iadscore.config.model.AuthConfig;
import com.amazon.iadscore.config.model.RuntimeConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAdsServiceApplicationTest {
    @Rule
    public final StartedApp started = new StartedApp();

    @Test
    public void onCreateWiresEveryPartAndOnTerminateUndoesIt() throws Exception {
        IAdsServiceApplication app = started.get();

        // EnumSet.copyOf makes the comparison ignore map order. The response and interaction types
        // are absent because the service sends those to the client.
        assertEquals(EnumSet.of(Message.MessageType.INVOKE_ALEXA_ACTION, Message.MessageType.RETRIEVE_DEVICE_CAPABILITIES,
                        Message.MessageType.START_ADS, Message.MessageType.END_ADS),
                EnumSet.copyOf(app.getIAdsManager().getMessageHandlers().keySet()));
        assertNotNull(app.getArcusConfigRegistry().getStorage(AuthConfig.class));
        assertNotNull(app.getArcusConfigRegistry().getStorage(RuntimeConfig.class));
        // List.of equality checks the order in which the observers were added, not just which ones
        // are present.
        assertEquals(List.of(app.getIAdsManager(), app.getBleedoverObserver()), observers(app.getAplStateHolder()));
        Intent ariaChanged = new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.amazon.aria"));
        assertTrue(shadowOf(app).getReceiversForIntent(ariaChanged).contains(app.getAplChangeReceiver()));
        IntentFilter filter = StartedApp.ariaReceiverFilter(app);
        assertTrue(filter.hasAction(Intent.ACTION_PACKAGE_ADDED));
        assertTrue(filter.hasDataSchemeSpecificPart("com.amazon.aria"));
        // Matching on the scheme-specific part keeps broadcasts about other packages away from the
        // receiver.
        assertFalse(filter.hasDataSchemeSpecificPart("com.other"));

        app.onTerminate();

        assertTrue(observers(app.getAplStateHolder()).isEmpty());
        assertNull(StartedApp.ariaReceiverFilter(app));
        // Robolectric calls onTerminate once more after the test.
        app.registerReceiver(app.getAplChangeReceiver(), filter);
    }

    private static List<?> observers(APLStateHolder holder) throws Exception {
        // Copies the list read by reflection, so the assertion after onTerminate compares a
        // snapshot, not the live list.
        return new ArrayList<>((List<?>) StartedApp.field(APLStateHolder.class, "mStateObservers").get(holder));
    }
}
