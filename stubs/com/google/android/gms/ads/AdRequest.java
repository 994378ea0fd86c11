// Stand-in for Play services ads' AdRequest, which no registry serves: a request carries nothing.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest
{
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder
    {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
        {
            // The extras are ignored here; the SDK attaches them to the request.
            return this;
        }

        public Builder addTestDevice(String deviceId)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
