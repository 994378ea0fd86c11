package com.cyvilix.chromakeystudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v8.renderscript.RSRuntimeException;

import com.cyvilix.chromakeystudio.util.AdConsentManager;
import com.cyvilix.chromakeystudio.util.InterstitialAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs of the outside libraries' stand-ins, through the app's own classes. The application
 * class has already run ChromaKeyRenderer.init and FirebaseApp.initializeApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInJobsTest
{
    private static final int GREEN = 0xFF00FF00;
    private static final int WHITE = 0xFFFFFFFF;
    // Each channel 0.25 from green: keyed at weights of 1 (0.1875), not at weights of 2 (0.375).
    private static final int NEAR_GREEN = 0xFF40BF40;
    private static final int RED = 0xFFFF0000;

    /**
     * Holds the names of the callbacks the recorder proxies received, in the order they came.
     * JUnit makes a fresh instance for each test, so the list starts empty. Tests compare the
     * whole list, so an extra or a missing callback fails them.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void rendererKeysPixelsCloseToTheKeyColourByTheWeights()
    {
        // Set the input first, because prepareOutput sizes the output from the current input; the
        // background here has the same width of 3.
        ChromaKeyRenderer renderer = new ChromaKeyRenderer();
        renderer.setInputBitmap(photo(GREEN, WHITE, NEAR_GREEN));
        renderer.prepareOutput();
        renderer.setBackground(photo(RED, RED, RED));
        renderer.setColorKey(GREEN);

        // The same renderer is rendered again for each weight without calling prepareOutput again,
        // which works while the input keeps its width of 3. Exact green is keyed at every weight.
        assertArrayEquals(new int[]{RED, WHITE, RED}, render(renderer, 1));
        assertArrayEquals(new int[]{RED, WHITE, NEAR_GREEN}, render(renderer, 2));
        // At weight 0 every pixel is keyed, white included, so a zero weight keys everything
        // rather than turning keying off.
        assertArrayEquals(new int[]{RED, RED, RED}, render(renderer, 0));
    }

    @Test
    public void rendererThrowsWhenTheInputOutgrowsTheOutput()
    {
        // The output keeps the size it was prepared with until prepareOutput runs again.
        final ChromaKeyRenderer renderer = new ChromaKeyRenderer();
        renderer.setInputBitmap(photo(GREEN, GREEN));
        renderer.prepareOutput();
        renderer.setInputBitmap(photo(GREEN, GREEN, GREEN));

        assertThrows(RSRuntimeException.class, renderer::render);
    }

    @Test
    public void remoteConfigAnswersTheShippedDefaultsBeforeAndAfterAFailedFetch()
    {
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        assertDefaults(config);

        config.fetchRemoteConfig(Robolectric.buildActivity(Activity.class).setup().get());
        // Idling runs the fetch's completion on the main thread, and the failed fetch must leave
        // every value as it was.
        shadowOf(Looper.getMainLooper()).idle();
        assertDefaults(config);
    }

    @Test
    public void interstitialAdsNeverShowOffline()
    {
        // Robolectric may share static state with an earlier test that started MainActivity.
        ReflectionHelpers.setStaticField(InterstitialAdManager.class, "initialized", false);
        InterstitialAdManager.setEditorListener(recorder(InterstitialAdManager.AdListener.class));
        InterstitialAdManager.loadEditorAd();
        assertFalse(InterstitialAdManager.showEditorAd());

        InterstitialAdManager.initialize(Robolectric.buildActivity(Activity.class).setup().get(), false);
        InterstitialAdManager.loadEditorAd();
        // The offline load fails, and it reports this through the listener once the main looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Both loads together gave exactly one callback, and it was a failure.
        assertEquals(Arrays.asList("onAdFailedToLoad"), calls);
        assertFalse(InterstitialAdManager.showEditorAd());

        // With a pending editor ad and nothing loaded, showPendingAd leaves pendingAction at 0.
        InterstitialAdManager.setPendingAction(InterstitialAdManager.ACTION_SHOW_EDITOR_AD);
        InterstitialAdManager.showPendingAd();
        assertEquals(0, (int) ReflectionHelpers.getStaticField(InterstitialAdManager.class, "pendingAction"));
    }

    @Test
    public void consentFallsBackWhenOffline()
    {
        AdConsentManager.setListener(recorder(AdConsentManager.ConsentCallback.class));
        AdConsentManager.requestConsentStatus(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // The onStatusError entry stays in calls, so the check after showConsentForm expects both
        // names.
        assertEquals(Arrays.asList("onStatusError"), calls);

        AdConsentManager.showConsentForm(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // No form means no consent: ads go non-personalized.
        assertEquals(Arrays.asList("onStatusError", "onNonPersonalized"), calls);
    }

    private static Bitmap photo(int... pixels)
    {
        return Bitmap.createBitmap(pixels, pixels.length, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * Reads back row 0 of the output, so the array is as wide as the output, not as wide as the
     * input.
     */
    private static int[] render(ChromaKeyRenderer renderer, float weight)
    {
        renderer.setWeights(weight, weight, weight);
        renderer.render();
        Bitmap out = renderer.getOutputBitmap();
        int[] pixels = new int[out.getWidth()];
        out.getPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), 1);
        return pixels;
    }

    private static void assertDefaults(RemoteConfigManager c)
    {
        // Lists the twelve getters in a fixed order, with the two booleans as 1 or 0, so both
        // flags default to true.
        assertArrayEquals(new long[]{60, 5, 0, 30, 60, 3, 1, 30, 1, 1, 1, 1}, new long[]{
                c.getAdRestTime(), c.getAdCheckTime(), c.getAdMethod(), c.getAdFirstTime(),
                c.getAdEditorTime(), c.getAdEditorTimes(), c.getAdEditorAfterOrBefore(),
                c.getAdExportTime(), c.getAdExportTimes(), c.getAdExportAfterOrBefore(),
                c.isAdEndExportEnabled() ? 1 : 0, c.isAdDisplayOutputEnabled() ? 1 : 0});
    }

    // A listener of the given interface that records the name of each callback it receives.
    private <T> T recorder(Class<T> type)
    {
        // Every interface method records its name and answers null, which suits callbacks that
        // return void.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
        {
            calls.add(method.getName());
            return null;
        }));
    }
}
