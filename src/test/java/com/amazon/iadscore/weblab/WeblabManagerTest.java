/*
 * Checks the weblab client that app start creates. It is shared with a second manager, holds one
 * namespace with treatment C, works in the app's private weblab directory, and grants no access.
 * The private session id generator is also called by reflection, for its 3-7-7 digit form and its
 * fallback.
 */
package com.amazon.iadscore.weblab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.amazon.aiondec.IAdsServiceApplication;
import com.amazon.aiondec.StartedApp;
import com.amazon.weblab.mobile.MobileWeblabClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Map;

/** Job 13: the weblab client made at app start, and the treatment it answers. */
@RunWith(RobolectricTestRunner.class)
public class WeblabManagerTest {
    @Rule
    public final StartedApp started = new StartedApp();

    @Test
    public void appStartCreatesOneClientAndItsDefaultTreatmentGrantsNoAccess() {
        IAdsServiceApplication app = started.get();
        MobileWeblabClient client = (MobileWeblabClient) app.getWeblabManager().getOrInitWeblabClient();

        // A freshly made manager hands back this very instance, so the client is not created anew
        // per manager.
        assertSame(client, new WeblabManager(app, true).getOrInitWeblabClient());
        assertEquals(Map.of("ASA_AIONDEC_NAMESPACE_577143", "C"), client.getAttributes().getWeblabs());
        assertEquals(app.getDir("weblab", Context.MODE_PRIVATE).getAbsolutePath(),
                client.getConfiguration().getWorkingDirectory());
        // This is the same value the generator returns for null and unusable input in the second
        // test.
        assertEquals("123-1234567-1234567", client.getSessionId());
        assertFalse(app.getWeblabManager().hasAccessToFeature(WeblabDefinition.ASA_AIONDEC_NAMESPACE));
    }

    @Test
    public void sessionIdIsTheBase36AccountIdInThe3x7x7DigitForm() throws Exception {
        Method generate = WeblabManager.class.getDeclaredMethod("generateSessionId", String.class);
        // The method is private, so access must be opened before invoke; the null target works
        // because the method is static.
        generate.setAccessible(true);

        assertEquals("000-0000000-0000371", generate.invoke(null, "a.b"));
        // 9912345678901234567 in base 36: only its rightmost 17 digits are kept.
        assertEquals("123-4567890-1234567", generate.invoke(null, "23b4xacrokl1j"));
        assertEquals("123-1234567-1234567", generate.invoke(null, "not base 36!"));
        // The cast passes null as the single argument rather than as a null argument array.
        assertEquals("123-1234567-1234567", generate.invoke(null, (Object) null));
    }
}
