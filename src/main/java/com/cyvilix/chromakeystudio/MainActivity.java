/*
 * The app's start screen: on a first creation it fetches remote config, asks for ad consent and
 * requests storage permission. The consent outcome arrives through the ConsentCallback methods,
 * which start the ad and analytics set-up. The three buttons launch the media browser, the video
 * camera or the still camera for a result, and a successful result opens the editor on the chosen
 * file. The picture's target file is kept across recreation because its result is read from that
 * file rather than from the returned intent.
 */
package com.cyvilix.chromakeystudio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cyvilix.chromakeystudio.util.AdConsentManager;
import com.cyvilix.chromakeystudio.util.Analytics;
import com.cyvilix.chromakeystudio.util.CameraUtils;
import com.cyvilix.chromakeystudio.util.InterstitialAdManager;
import com.cyvilix.chromakeystudio.util.Navigation;

import java.io.File;

/**
 * The main menu: pick a file from the gallery, record a video or take a picture, then edit it.
 */
public class MainActivity extends AppCompatActivity implements AdConsentManager.ConsentCallback
{
    /**
     * Each code tells onActivityResult which launch a result belongs to.
     */
    private static final int    REQUEST_SELECT_GALLERY  = 1000;
    private static final int    REQUEST_RECORD_VIDEO    = 1001;
    private static final int    REQUEST_TAKE_PICTURE    = 1002;
    private static final int    REQUEST_PERMISSION      = 1003;

    private static final String PICTURE_PATH_KEY        = "bundle_picture_path";

    /* The file the camera app writes the picture into */
    private File                pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a first creation, so a recreation does not fetch config, ask for consent or
        // request the permission again.
        if (savedInstanceState == null)
        {
            RemoteConfigManager.getInstance().fetchRemoteConfig(this);
            AdConsentManager.setListener(this);
            AdConsentManager.requestConsentStatus(this);

            // The media jobs read and write shared storage.
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            }
        }
        else if (savedInstanceState.getString(PICTURE_PATH_KEY) != null)
        {
            // Restores the file of a picture capture that was still in progress when the screen
            // was recreated.
            pictureFile = new File(savedInstanceState.getString(PICTURE_PATH_KEY));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // An ad the editor asked for shows once the menu is back in front.
        InterstitialAdManager.showPendingAd();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only set after a picture capture was started, so the bundle otherwise carries no path.
        if (pictureFile != null)
        {
            outState.putString(PICTURE_PATH_KEY, pictureFile.getAbsolutePath());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_privacy_policy)
        {
            Navigation.openPrivacyPolicy(this);
            return true;
        }

        if (item.getItemId() == R.id.menu_terms_and_conditions)
        {
            Navigation.openTermsAndConditions(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickGallery(View view)
    {
        Analytics.logSelectGallery();
        // MEDIA_TYPE_ALL lets both images and videos be picked, unlike the editor's image-only
        // background pick.
        startActivityForResult(MediaBrowserActivity.createIntent(this, MediaBrowserActivity.MEDIA_TYPE_ALL),
                REQUEST_SELECT_GALLERY);
    }

    public void onClickRecordVideo(View view)
    {
        Analytics.logRecordVideo();
        CameraUtils.startVideoCapture(this, REQUEST_RECORD_VIDEO);
    }

    public void onClickTakePicture(View view)
    {
        Analytics.logTakePicture();
        // The camera writes into the returned file, and the result handler opens that same file.
        pictureFile = CameraUtils.startImageCapture(this, REQUEST_TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick or capture leaves the menu as it is.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        File file = null;
        // Only the video capture reads its file through the returned intent. An unknown code
        // leaves file null.
        switch (requestCode)
        {
            case REQUEST_SELECT_GALLERY:
                // The browser returns a file Uri.
                file = new File(data.getData().getPath());
                break;
            case REQUEST_RECORD_VIDEO:
                file = CameraUtils.getFileFromIntent(this, data);
                break;
            case REQUEST_TAKE_PICTURE:
                file = pictureFile;
                break;
        }

        // A null file, from an unmatched code or a null helper result, opens nothing.
        if (file != null)
        {
            // The editor gets a file Uri whose path is later read back as a local file path.
            startActivity(EditorActivity.createIntent(this, Uri.fromFile(file)));
        }
    }

    @Override
    public void onPersonalized()
    {
        startAds(false);
    }

    @Override
    public void onNonPersonalized()
    {
        startAds(true);
    }

    @Override
    public void onFormClosed()
    {
        // A closed form falls back to non-personalized ads, the same as onNonPersonalized.
        startAds(true);
    }

    @Override
    public void onStatusUnknown()
    {
        // An unknown status shows the consent form rather than starting any ads.
        AdConsentManager.showConsentForm(this);
    }

    @Override
    public void onStatusError()
    {
    }

    private void startAds(boolean nonPersonalized)
    {
        // The manager is initialized with the consent choice before analytics is enabled and
        // before both interstitials are preloaded.
        InterstitialAdManager.initialize(this, nonPersonalized);
        Analytics.setCollectionEnabled();
        InterstitialAdManager.loadEditorAd();
        InterstitialAdManager.loadExportAd();
    }
}
