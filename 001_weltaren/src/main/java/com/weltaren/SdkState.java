/*
 * Static, publicly writable SDK status shared across the process, starting as not started,
 * disconnected and not showing an ad.
 */
package com.weltaren;

public final class SdkState {

  public static enum InitStatus { NOT_STARTED, IN_PROGRESS, FAILED, SUCCESSFUL }

  public static enum ConnectionType { DISCONNECTED, WIFI, CELLULAR, WALLED_GARDEN }

  public static enum AdShowingState { SHOWING_AD, NOT_SHOWING_AD }

  public static InitStatus initStatus = InitStatus.NOT_STARTED;
  public static ConnectionType connectionType = ConnectionType.DISCONNECTED;
  public static AdShowingState adShowingState = AdShowingState.NOT_SHOWING_AD;

}
