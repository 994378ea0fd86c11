// Stand-in for Firebase Remote Config's settings, which no registry serves: nothing to set offline.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings
{
    public static class Builder
    {
        public Builder setDeveloperModeEnabled(boolean enabled)
        {
            return this;
        }

        public FirebaseRemoteConfigSettings build()
        {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
