/*
 * Activity with no screen that reads a skill "uri" and an optional "payload" from the launching
 * intent's data URI. It asks the application's SkillConnectionsClient to start a connection, using
 * AIONDEC_SKILL_ID as the requester, and then finishes. The SIM client manager may not have a
 * skill connections client yet, in which case nothing is sent. Missing parameters and failed
 * starts are only logged, and the activity also finishes on pause.
 */
package com.amazon.aiondec.activity;

import amazon.speech.simclient.skillconnections.OnCompletion;
import amazon.speech.simclient.skillconnections.SkillConnectionsClient;
import amazon.speech.simclient.skillconnections.StartConnectionEventResult;
import amazon.speech.simclient.skillconnections.StartConnectionRequest;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.amazon.aiondec.IAdsServiceApplication;
import com.amazon.iadscore.sim.SimClientManager;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

public class SkillConnectionActivity extends Activity {
    private static final String TAG = "[AIOnDeC] SConActivity";
    private static final String AIONDEC_SKILL_ID = "YOUR_SKILL_ID";
    public static final String SKILL_URI_PARAM = "uri";
    public static final String PAYLOAD_PARAM = "payload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IAdsServiceApplication app = ((IAdsServiceApplication) getApplication());
        SimClientManager simClientManager = app.getSimClientManager();
        SkillConnectionsClient skillConnectionsClient = simClientManager.getSkillConnectionsClient();
        // The return is needed because finish() does not stop onCreate. Without it,
        // startConnection would be called on a null client.
        if (skillConnectionsClient == null) {
            Log.e(TAG, "Failed to send skill-connection: SkillConnectionsClient is not initialized!");
            finish();
            return;
        }

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null && !Strings.isNullOrEmpty(data.getQueryParameter(SKILL_URI_PARAM))) {
            String uri = data.getQueryParameter(SKILL_URI_PARAM);
            // An absent payload becomes "", so the request always gets a non-null input. The
            // payload is passed as given, with no JSON escaping, unlike SendTextActivity.
            String payload = MoreObjects.firstNonNull(data.getQueryParameter(PAYLOAD_PARAM), "");
            Log.i(TAG, String.format("Initiating connection to %s with payload %s", uri, payload));
            skillConnectionsClient.startConnection(
                    new StartConnectionRequest.Builder()
                            .setInput(payload)
                            .setRequesterId(AIONDEC_SKILL_ID)
                            .setUri(uri)
                            .setOnCompletion(OnCompletion.SEND_ERRORS_ONLY)
                            .build(),
                    this::onResult);
            // The activity finishes right after the request is made, so the result callback may
            // arrive after the activity has finished.
            finish();
        } else {
            Log.e(TAG, "Missing required skill uri query param");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * Only results other than SUCCESS are logged.
     */
    private void onResult(StartConnectionEventResult result) {
        if (StartConnectionEventResult.SUCCESS != result) {
            Log.e(TAG, "Something went wrong: " + result);
            finish();
        }
    }
}
