/*
 * Callback interface whose single no-argument method signals that something has completed.
 */
package com.weltaren;

public interface CompletionListener {
	public void onComplete();
}
