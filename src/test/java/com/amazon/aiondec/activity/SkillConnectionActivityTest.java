/*
 * Installs a fake skill-connections service on the device, launches the connect activity with
 * three deep links, and checks that only the link with a non-empty uri reaches the service as a
 * request bundle. The main looper is idled before the requests are read, so any main-thread work
 * the activities queued has run by then.
 */
package com.amazon.aiondec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.aiondec.SkillConnectionsDevice;
import com.amazon.aiondec.StartedApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: a deep link starts a skill connection through the device's service. */
@RunWith(RobolectricTestRunner.class)
public class SkillConnectionActivityTest {
    @Rule
    public final StartedApp started = new StartedApp();

    @Test
    public void sendsTheRequestToTheDeviceServiceAndWithoutUriNothing() {
        // The fake answers with SUCCESS and collects each request bundle it receives in its
        // requests list.
        SkillConnectionsDevice device = SkillConnectionsDevice.install(started.get(), "SUCCESS");

        assertTrue(launch("?uri=connection%3A%2F%2FFoo%2F1&payload=%7B%7D").isFinishing());
        // A missing uri and an empty uri must both finish the activity without sending a request.
        assertTrue(launch("?payload=%7B%7D").isFinishing());
        assertTrue(launch("?uri=").isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first launch may produce a request.
        assertEquals(1, device.requests.size());
        Bundle request = device.requests.get(0);
        // The uri arrives percent-decoded, and the payload parameter becomes the input field.
        assertEquals("connection://Foo/1", request.getString("uri"));
        assertEquals("{}", request.getString("input"));
        assertEquals("YOUR_SKILL_ID", request.getString("requesterId"));
        assertEquals("SEND_ERRORS_ONLY", request.getString("onCompletion"));
    }

    private SkillConnectionActivity launch(String query) {
        // The query is appended straight after the path of the connect link.
        Intent intent = new Intent(started.get(), SkillConnectionActivity.class)
                .setData(Uri.parse("aiondec://connect" + query));
        return Robolectric.buildActivity(SkillConnectionActivity.class, intent).create().get();
    }
}
