/*
 * Warms up Aria's local APL rendering by broadcasting a RenderDocument directive that carries a
 * bundled warmup document. The constructor reads warmup_apl.json from the app assets once.
 * warmupPartialOverlay then checks the local-rendering capability and that the document loaded,
 * builds a RenderDocumentPayload, puts it as JSON into a local-document Intent, and sends it to
 * Aria's broadcast receiver. If either check fails, it returns NotSupported and sends nothing.
 */
package com.amazon.iadscore.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.iadscore.common.Constants;
import com.amazon.iadscore.model.RenderDocumentPayload;
import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AriaWarmupHelper {
    public static final String NAVIGATION_TYPE_NONE_CHANNEL_VISUAL = "{\"navigationType\":\"NONE\",\"channel\":\"visual\"}";
    public static final String AIONDEC_PREWARM = "ASAdsAIOnDeC-PreWarm";

    private static final Gson GSON = new Gson();

    private static final String LOG_TAG = "[AIOnDeC] AriaWarmup";

    private static final String WARMUP_APL_ASSET = "warmup_apl.json";
    private static final String ARIA_PACKAGE = "com.amazon.aria";

    private static final String ARIA_RECEIVER = "com.amazon.aria.receiver.AriaBroadcastReceiver";
    private static final String INTENT_ACTION_LOCAL_DOCUMENT =
            ARIA_PACKAGE + ".Alexa.Presentation.APL_LocalDocument";
    private static final String FIELD_PAYLOAD = "payload";
    private static final String PERMISSION_SEND_ALEXA_DIRECTIVE =
            "amazon.speech.permission.SEND_ALEXA_DIRECTIVE";
    private static final String NAMESPACE_PRESENTATION_APL = "Alexa.Presentation.APL";
    private static final String NAME_RENDER_DOCUMENT = "RenderDocument";
    private static final String PROGRAM_NAME = "ASAdsAIOnDeC";

    private Context context;

    /**
     * Stays null when the asset could not be read; warmupPartialOverlay checks for that before any
     * payload is built.
     */
    private String warmupDocument;
    private AriaCapabilityUtil ariaCapabilityUtil;

    public AriaWarmupHelper(Context context, AriaCapabilityUtil ariaCapabilityUtil) {
        this.context = context;
        this.ariaCapabilityUtil = ariaCapabilityUtil;

        // try-with-resources closes the asset stream, and an IOException is only logged, so
        // construction still succeeds without the asset.
        try (InputStream is = context.getAssets().open(WARMUP_APL_ASSET)) {
            warmupDocument = new String(ByteStreams.toByteArray(is), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not open warmup apl", e);
        }
    }

    public ResultStatus warmupPartialOverlay() {
        // The capability is checked first, so a device without local rendering reports
        // NotSupported even when the document loaded.
        if (!ariaCapabilityUtil.ariaHasCapability(AriaCapabilityUtil.ARIA_LOCAL_RENDERING_CAPABILITY)) {
            Log.w(LOG_TAG, "Aria capability check failed: Local rendering not supported");
            return ResultStatus.NotSupported;
        }
        if (Strings.isNullOrEmpty(warmupDocument)) {
            Log.w(LOG_TAG, "Cannot warmup; document json is null or empty");
            return ResultStatus.NotSupported;
        }

        RenderDocumentPayload renderDocumentPayload = buildRenderDocumentPayload();
        Intent intent = buildLocalDocumentIntent(renderDocumentPayload);
        broadcastToAria(intent);
        return ResultStatus.OK;
    }

    /**
     * Targets the Notifications window with a TRANSIENT timeout; JsonParser.parseString throws
     * JsonSyntaxException for malformed asset text, and warmupPartialOverlay does not catch it.
     */
    RenderDocumentPayload buildRenderDocumentPayload() {
        return RenderDocumentPayload.builder()
                .presentationSession(
                        RenderDocumentPayload.PresentationSession.builder()
                                .skillId(Constants.SHOPPING_DOMAIN_ID)
                                .build())
                .presentationToken(Constants.PRESENTATION_TOKEN)
                .windowId("Notifications")
                .timeoutType("TRANSIENT")
                .document(JsonParser.parseString(warmupDocument)) // Send RenderDocument with APL document
                .build();
    }

    Intent buildLocalDocumentIntent(
            RenderDocumentPayload renderDocumentPayload) {
        // Each call creates fresh directive and event ids, for example an eventId of
        // ASAdsAIOnDeC-PreWarm followed by a dash and a random UUID.
        Intent intent = new Intent(INTENT_ACTION_LOCAL_DOCUMENT);
        intent.putExtra("namespace", NAMESPACE_PRESENTATION_APL);
        intent.putExtra("name", NAME_RENDER_DOCUMENT);
        intent.putExtra("keyMap", NAVIGATION_TYPE_NONE_CHANNEL_VISUAL);
        intent.putExtra("directiveId", UUID.randomUUID().toString());
        intent.putExtra("eventId", AIONDEC_PREWARM + "-" + UUID.randomUUID().toString());
        intent.putExtra("eventType", 1);
        intent.putExtra(FIELD_PAYLOAD, GSON.toJson(renderDocumentPayload));

        // One timestamp is taken and reused, so the interaction start, directive dispatch and
        // StartTimestamp extras are always equal.
        long timeMillis = System.currentTimeMillis();

        intent.putExtra("metrics_program_name", PROGRAM_NAME);
        intent.putExtra("interaction_start_time", timeMillis);
        intent.putExtra("interaction_label", AIONDEC_PREWARM);
        intent.putExtra("directive_dispatch_time", timeMillis);
        intent.putExtra("StartTimestamp", timeMillis);

        return intent;
    }

    /**
     * Setting the component makes the broadcast explicit to Aria's receiver, and the permission
     * argument limits delivery to receivers that hold SEND_ALEXA_DIRECTIVE.
     */
    private void broadcastToAria(Intent intent) {
        intent.setComponent(new ComponentName(ARIA_PACKAGE, ARIA_RECEIVER));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent, PERMISSION_SEND_ALEXA_DIRECTIVE);
    }

    /**
     * Outcome of warmupPartialOverlay: OK means the broadcast was sent, not that Aria rendered
     * anything.
     */
    public enum ResultStatus {
        OK,
        NotSupported,
    }
}
