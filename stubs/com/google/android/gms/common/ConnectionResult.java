// Stand-in for Google Play services' ConnectionResult, which this build cannot include: only the
// type that OnConnectionFailedListener.onConnectionFailed takes. The LocationClient stand-in
// always connects, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
