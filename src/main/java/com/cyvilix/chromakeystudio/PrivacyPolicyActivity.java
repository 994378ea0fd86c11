/*
 * Displays the privacy policy by loading the address stored in a string resource into the layout's
 * WebView.
 */
package com.cyvilix.chromakeystudio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        WebView webView = findViewById(R.id.wb_privacy_policy);
        // The page is loaded again on every onCreate, including recreation.
        webView.loadUrl(getString(R.string.privacy_policy_url));
    }
}
