// Stand-in for Play services common (ConnectionResult): not served by the registry; a plain result code holder.
package com.google.android.gms.common;

/** Outcome of connecting a client; {@link #SUCCESS} or an error code. */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + (isSuccess() ? " (SUCCESS)}" : "}");
    }
}
