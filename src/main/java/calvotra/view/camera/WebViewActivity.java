/*
 * Shows one web page inside the app. onCreate reads the "url" and "title" extras, puts the title
 * in the header bar, builds a WebView in code inside the layout's container and loads the address.
 * Clicked links load in the same view, a progress bar shows while a page loads, and the back key
 * steps back through the view's history before it closes the screen. onDestroy tears down the
 * WebView, since this activity created it.
 */
package calvotra.view.camera;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
	private WebSettings webSettings = null;
	private WebView webView;
	private RelativeLayout layoutTitle;
	private ImageButton closeButton;
	private TextView titleText;
	private FrameLayout container;
	private ProgressBar progressBar;
	/**
	 * Both stay null when the launching intent carries no extras.
	 */
	private String url = null;
	private String title = null;

	/**
	 * Calls WebView.loadUrl on the UI thread, the thread that created the view.
	 */
	public void loadUrl(final WebView webView, final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.webview);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			title = bundle.getString("title");
		}

		layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
		closeButton = (ImageButton) findViewById(R.id.btnClose);
		titleText = (TextView) findViewById(R.id.tvTitle);
		container = (FrameLayout) findViewById(R.id.layoutContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		titleText.setText(title);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WebViewActivity.this.finish();
			}
		});

		// Built with the application context and added to the container in code instead of being
		// declared in the layout, so this activity owns it and destroys it in onDestroy.
		webView = new WebView(getApplicationContext());
		container.addView(webView);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// Visibility changes only at the ends: at 0 the bar appears and at 100 it hides,
				// while a value such as 45 only moves the bar.
				if (progress == 0) {
					progressBar.setVisibility(View.VISIBLE);
				} else if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Pinch zoom works while the on-screen zoom buttons stay hidden.
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		loadUrl(webView, url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false when the back key is handled here; any other key returns whatever the
		// superclass returns.
		boolean superFlag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView != null) {
				// Back first walks the page history; only when there is none does the view hide
				// and the activity finish.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					webView.setVisibility(View.GONE);
					finish();
				}
			} else {
				finish();
			}
			break;
		default:
			superFlag = super.onKeyDown(keyCode, event);
			break;
		}
		return superFlag;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
