/*
 * Builds an error report URL from the configured server-response prefix, the status code and the
 * URL-encoded calling URL, and sends it without handling the reply.
 */
package com.weltaren;

import android.net.Uri;
import android.util.Log;

public final class ErrorReporter {

  private static final String REPORT_URL_FORMAT = "errorCode=%s&callingUrl=%s";


    /** Send a server response error code, with the calling url, to the error report server. */
  public static void reportServerError(String originalCallingUrl, int serverResponseCode) {
    String finalUrl = String.format(WeltarenConfig.getErrorReportServerResponse() + REPORT_URL_FORMAT,
        String.valueOf(serverResponseCode),
        Uri.encode(originalCallingUrl));
    if (Weltaren.verbose) { Log.d("TAG", "reportErrorForServerReponseCode | finalUrl = " + finalUrl); }
    ServerClient.requestString(finalUrl, null);
  }

}
