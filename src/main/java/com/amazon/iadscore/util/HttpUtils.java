/*
 * Runs blocking HTTP GET requests through an injected OkHttpClient and parses the response body
 * into a Gson JsonElement tree. Callers get null on network failure, a non-2xx status or a missing
 * body, so they must check for it.
 */
package com.amazon.iadscore.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {
  private static final String LOG_TAG = "[AIOnDeC] HttpUtils";
  private static final Gson GSON = new Gson();
  private final OkHttpClient httpClient;

  public HttpUtils(OkHttpClient httpClient) {
    this.httpClient = httpClient;
  }

  // Returns null when the request fails or the response has no body
  public JsonElement callGetJson(String url) {
    try {
      Request request = new Request.Builder()
          .url(url)
          .build();

      Call call = httpClient.newCall(request);
      // execute() blocks the calling thread, so on Android this must not run on the main thread.
      Response response = call.execute();
      ResponseBody responseBody = response.body();

      if (response.isSuccessful() && responseBody != null) {
        // string() reads the whole body into memory and closes it. Malformed JSON throws
        // JsonSyntaxException, which is unchecked and is not caught below.
        return GSON.fromJson(responseBody.string(), JsonElement.class);
      } else {
        Log.w(LOG_TAG, "Failed to call get for request URL:" + url + " due to error: " + response.message());
        // Closing the failed response releases its connection back to the client's pool.
        response.close();
        return null;
      }
    } catch (IOException exception) {
      // This covers connection errors, timeouts and failures while reading the body.
      Log.w(LOG_TAG, "Failed to call get for request URL:" + url + " due to error.", exception);
      return null;
    }
  }
}
