package com.weltaren;

/**
 * Receives the init result for WeltarenInitVerifier. A success is remembered in initSucceeded across
 * runs.
 */
final class InitHandler implements InitCallback {

	@Override
	public final void onSuccess() {
		WeltarenInitVerifier.initSucceeded = true;
		WeltarenInitVerifier.initCheckPassed = true;
		WeltarenInitVerifier.notifyIfReady();
	}

	@Override
	public final void onFailure(WeltarenError error) {		
		WeltarenInitVerifier.initSucceeded = false;

		if (Weltaren.eventListener != null) {
			Weltaren.eventListener.onError(error);
		}

		// On failure only the event listener is told, not the run's callback.
		WeltarenInitVerifier.allChecksOpen = false;
	}

}
