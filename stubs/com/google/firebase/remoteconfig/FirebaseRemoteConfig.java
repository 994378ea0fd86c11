// Stand-in for Firebase Remote Config, which no registry serves. There is no server: a fetch
// fails, as offline, and the getters answer the defaults read from the app's XML resource.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class FirebaseRemoteConfig
{
    private static FirebaseRemoteConfig instance;
    private final Context context;
    private final HashMap<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(Context context)
    {
        this.context = context;
    }

    public static FirebaseRemoteConfig getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings)
    {
    }

    // Reads <defaultsMap><entry><key>..</key><value>..</value></entry>...</defaultsMap>.
    public void setDefaults(int resourceId)
    {
        try
        {
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                if (event == XmlPullParser.START_TAG)
                {
                    tag = parser.getName();
                }
                else if (event == XmlPullParser.END_TAG)
                {
                    tag = null;
                }
                else if (event == XmlPullParser.TEXT && "key".equals(tag))
                {
                    key = parser.getText();
                }
                else if (event == XmlPullParser.TEXT && "value".equals(tag))
                {
                    defaults.put(key, parser.getText());
                }
            }
            parser.close();
        }
        catch (Exception e)
        {
            Log.e("FirebaseRemoteConfig", "Could not read the defaults", e);
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds)
    {
        return new Task<>(false);
    }

    public boolean activateFetched()
    {
        // This is always false here; Remote Config returns true once fetched values have been
        // activated.
        return false;
    }

    public long getLong(String key)
    {
        String value = defaults.get(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    public boolean getBoolean(String key)
    {
        // Only "true", in any letter case, counts as true here; Remote Config also reads 1, t,
        // yes, y and on as true.
        return Boolean.parseBoolean(defaults.get(key));
    }
}
