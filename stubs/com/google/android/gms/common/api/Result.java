// Stand-in for Play services common (Result): not served by the registry; result of a pending call.
package com.google.android.gms.common.api;

/** Any result of a {@link PendingResult}; carries a {@link Status}. */
public interface Result {
    Status getStatus();
}
