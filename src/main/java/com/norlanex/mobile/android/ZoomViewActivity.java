/*
 * Loads a page into a web view at a starting scale taken from the launching intent. It wires three
 * buttons to zoom in, zoom out and finish the screen, and the buttons act on the same view as the
 * built-in pinch controls.
 */
package com.norlanex.mobile.android;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Shows a chart from the "url" extra at the "initialZoom" extra's scale, with zoom in, zoom out
 * and close.
 */
public class ZoomViewActivity extends BaseActivity {

	@Override
	protected void onCreate() {
		setContentView(R.layout.zoom);

		// The view is final so that the anonymous click listeners below can reach it.
		final WebView webView = (WebView) findViewById(R.id.zoomWebView);
		webView.getSettings().setBuiltInZoomControls(true);
		// A missing "initialZoom" extra gives 100, the page at its full size.
		webView.setInitialScale(getIntent().getIntExtra("initialZoom", 100));
		webView.loadUrl(getIntent().getStringExtra("url"));

		((Button) findViewById(R.id.zoomInButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.zoomIn();
			}
		});
		((Button) findViewById(R.id.zoomOutButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.zoomOut();
			}
		});
		((Button) findViewById(R.id.closeButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
