/*
 * Package-private callback for a request that yields a string or fails.
 */
package com.weltaren;

interface StringResultListener {
  void onSuccess(String results);
  void onFailure();
}
