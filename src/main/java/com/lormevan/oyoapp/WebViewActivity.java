/*
 * Shows the page named by the "url" intent extra in a WebView, with a modal loading dialog that
 * closes when a page finishes and reopens on each link the user follows. When the "noOuterFrame"
 * extra is true, the header and footer views are hidden so only the web content shows. The footer
 * text comes from a string resource, with its fixed year replaced by the current year. The back
 * button does the same as the system back key.
 */
package com.lormevan.oyoapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class WebViewActivity extends AppCompatActivity {

    ImageButton backImageButton;
    private WebView webView;
    Activity self;
    private ProgressDialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_webview);
        // Kept so the anonymous click listener can call onBackPressed on the activity.
        this.self = this;
        // The dialog opens before the first load and cannot be dismissed by the user. It closes
        // when onPageFinished runs or the activity is destroyed.
        this.progDialog = ProgressDialog.show(this.self, "Loading", "Please wait...", true);
        this.progDialog.setCancelable (false);
        Intent intent = getIntent();

        String url = intent.getStringExtra("url");
        // getBooleanExtra falls back to false, so the header and footer show unless the caller
        // sets this extra to true.
        Boolean noOuterFrame = intent.getBooleanExtra("noOuterFrame", false);

        backImageButton = (ImageButton)findViewById(R.id.backImageButton);
        webView = (WebView)findViewById(R.id.webviewFrame);
	    this.setFooterLabel();

        if(noOuterFrame)
        {
            findViewById(R.id.upper_part).setVisibility(View.GONE);
            findViewById(R.id.footer).setVisibility(View.GONE);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lets a page sized for a wider viewport start zoomed out
        // to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewActivity.this.progDialog.show ();
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog opened in onCreate or by shouldOverrideUrlLoading.
                WebViewActivity.this.progDialog.dismiss ();

            }
        });

        webView.loadUrl(url);

        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A page still loading leaves the dialog open; it goes with the activity.
        progDialog.dismiss();
        super.onDestroy();
    }

	protected void setFooterLabel()
	{
		// The footer view may be absent from the layout, so the null check skips the label update.
		final TextView footerLabel = findViewById(R.id.appFooter);

		if(footerLabel != null)
		{
			String footerText = this.getResources().getString(R.string._footer_info);

			// Swaps the fixed year in the resource text for the current calendar year, so the
			// footer never shows an older year.
			footerText = footerText.replace("2018", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));

			footerLabel.setText(footerText);
		}
	}
}
