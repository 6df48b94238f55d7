// Stand-in for Play services common (Api): not served by the registry; a named marker for addApi.
package com.google.android.gms.common.api;

/** Names an API a {@link GoogleApiClient} may use. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
