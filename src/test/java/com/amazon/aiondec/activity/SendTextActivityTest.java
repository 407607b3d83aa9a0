/*
 * Launches the send-text activity under Robolectric with a deep-link intent and checks what it
 * sent by reading the simulated Alexa device's record of sent events. Each test builds the
 * activity only as far as creation, so any sending and finishing has to happen in onCreate.
 */
package com.amazon.aiondec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amazon.speech.simclient.common.AlexaDevice;

import android.content.Intent;
import android.net.Uri;

import com.amazon.aiondec.StartedApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 11: a deep link sends its text as one Text.textEvent. */
@RunWith(RobolectricTestRunner.class)
public class SendTextActivityTest {
    @Rule
    public final StartedApp started = new StartedApp();

    @Test
    public void sendsTheEscapedTextOnceAndFinishes() {
        // The query is percent-encoded: %20 is a space, %22 a double quote and %5C a backslash, so
        // the text holds quotes and a backslash that the payload has to escape.
        SendTextActivity activity = launch(Uri.parse("aiondec://send?text=Say%20%22hi%22%20%5Cn"));

        List<AlexaDevice.SentEvent> events = AlexaDevice.getSentEvents();
        assertEquals(1, events.size());
        assertEquals("Text", events.get(0).metadata().getNamespace());
        assertEquals("textEvent", events.get(0).metadata().getName());
        // Only the id's prefix is pinned down, so the rest of the id is not checked.
        assertTrue(events.get(0).metadata().getId().startsWith("aiondec-"));
        // In the JSON payload, each quote in the text becomes a backslash and quote, and the
        // backslash becomes two backslashes.
        assertEquals("{\"textMessage\": \"Say \\\"hi\\\" \\\\n\"}", events.get(0).payload());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTextSendsNothingAndFinishes() {
        // A null link, a link without a query and an empty text value must all count as no text,
        // and each launch must still finish the activity.
        for (Uri data : new Uri[] {null, Uri.parse("aiondec://send"), Uri.parse("aiondec://send?text=")}) {
            assertTrue(launch(data).isFinishing());
        }
        // This is checked after all three launches, so none of them may have sent an event.
        assertTrue(AlexaDevice.getSentEvents().isEmpty());
    }

    private SendTextActivity launch(Uri data) {
        Intent intent = new Intent(started.get(), SendTextActivity.class).setData(data);
        // create() runs only onCreate, so the checks see what creation alone did.
        return Robolectric.buildActivity(SendTextActivity.class, intent).create().get();
    }
}
