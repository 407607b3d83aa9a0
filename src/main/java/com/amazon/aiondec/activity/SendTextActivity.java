/*
 * Activity with no screen that takes the "text" query parameter from the launching intent's data
 * URI and sends it as a Text/textEvent event through the application's SIM event client. It then
 * finishes at once. It also finishes on pause, so it never lingers; a missing text or a failed
 * send is only logged.
 */
package com.amazon.aiondec.activity;

import amazon.speech.requestid.RequestId;
import amazon.speech.simclient.event.EventClient;
import amazon.speech.simclient.event.EventMetadata;
import amazon.speech.simclient.event.EventResult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.aiondec.IAdsServiceApplication;
import com.amazon.iadscore.sim.SimClientManager;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SendTextActivity extends Activity {
    private static final String TAG = "[AIOnDeC] STextActivity";

    public static final String TEXT_EVENT_NAMESPACE = "Text";
    public static final String TEXT_EVENT_NAME = "textEvent";
    public static final String TEXT_PARAM = "text";
    public static final String SERVICE_NAME = "aiondec";
    private static final String TEXT_PAYLOAD_FORMAT = "{\"textMessage\": %s}";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the manifest names IAdsServiceApplication as the application class.
        IAdsServiceApplication app = ((IAdsServiceApplication) getApplication());
        SimClientManager simClientManager = app.getSimClientManager();
        EventClient eventClient = simClientManager.getSimClient().get(EventClient.HANDLE);
        Intent intent = getIntent();
        if (intent.getData() != null &&
                !Strings.isNullOrEmpty(intent.getData().getQueryParameter(TEXT_PARAM))) {
            String text = intent.getData().getQueryParameter(TEXT_PARAM);
            Log.i(TAG, String.format("Sending text: \"%s\"", text));
            // Quote and escape the text, control characters included, so it stays a single JSON
            // string value
            String escapedText = GSON.toJson(text);
            eventClient.sendEvent(
                    new EventMetadata.Builder()
                            .setNamespace(TEXT_EVENT_NAMESPACE)
                            .setName(TEXT_EVENT_NAME)
                            .setId((new RequestId(SERVICE_NAME)).toString())
                            .build(),
                    String.format(TEXT_PAYLOAD_FORMAT, escapedText),
                    this::onResult);
            // The activity finishes without waiting for the send result, so onResult may run after
            // finishing.
            finish();
        } else {
            Log.e(TAG, "Missing required text query param");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * Only non-success results are logged; success is silent.
     */
    private void onResult(EventResult result) {
        if (EventResult.SUCCESS != result) {
            Log.e(TAG, "Something went wrong: " + result);
            finish();
        }
    }
}
