/*
 * Reports success through onComplete, or failure with its exception through onError.
 */
package com.weltaren;

public interface CompletionListener {

	public void onComplete();

	public void onError(Exception ex);
}
