/*
 * Displays the terms and conditions by loading the address stored in a string resource into the
 * layout's WebView.
 */
package com.cyvilix.chromakeystudio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class TermsAndConditionsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        WebView webView = findViewById(R.id.wb_terms_and_conditions);
        // The page is loaded again on every onCreate, including recreation.
        webView.loadUrl(getString(R.string.terms_and_conditions_url));
    }
}
