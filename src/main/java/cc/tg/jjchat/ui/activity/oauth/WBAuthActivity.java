/*
 * Runs Weibo's OAuth page in a WebView and watches every navigation for the registered redirect
 * URL. The first match, seen through either shouldOverrideUrlLoading or onPageStarted, ends the
 * activity with the redirect's parameters. mRedirectUrl is read from the auth bundle in onCreate,
 * before loading starts, so the WebView client can compare against it.
 */
package cc.tg.jjchat.ui.activity.oauth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.weibo.sdk.auth.WeiboAuth;

/**
 * Weibo web authorisation. Shows the authorize page given in EXTRA_AUTH_URL and, once the page
 * redirects to the app's redirect URL (from the EXTRA_AUTH_INFO bundle), returns the redirect's
 * parameters (access_token, expires_in, uid, or error...) as extras with RESULT_OK. Leaving
 * before that gives RESULT_CANCELED.
 */
public class WBAuthActivity extends Activity {

	public static final String EXTRA_AUTH_URL = "cc.tg.jjchat.ui.activity.oauth.AUTH_URL";
	public static final String EXTRA_AUTH_INFO = "cc.tg.jjchat.ui.activity.oauth.AUTH_INFO";

	/**
	 * While this is empty, handleRedirect never matches and the page can only be left without a
	 * result.
	 */
	private String mRedirectUrl;
	/** The redirect is answered once, whichever callback sees it first. */
	private boolean mHandled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent i = getIntent();
		mRedirectUrl = WeiboAuth.AuthInfo.parseBundleData(this,
				i.getBundleExtra(EXTRA_AUTH_INFO)).getRedirectUrl();

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AuthWebViewClient());
		setContentView(webView);
		webView.loadUrl(i.getStringExtra(EXTRA_AUTH_URL));
	}

	/**
	 * Answers the caller when url leads to the redirect URL. Returns whether it did.
	 */
	private boolean handleRedirect(String url) {
		// Prefix match: a redirect URL R matches R followed by any path, query or fragment.
		if (TextUtils.isEmpty(mRedirectUrl) || url == null || !url.startsWith(mRedirectUrl)) {
			return false;
		}
		// Both callbacks can fire for the same redirect; later calls still return true, which
		// stops the WebView, but they do not set the result again.
		if (!mHandled) {
			mHandled = true;
			Intent intent = new Intent();
			intent.putExtras(parseRedirect(url));
			setResult(RESULT_OK, intent);
			finish();
		}
		return true;
	}

	/**
	 * The parameters of the redirect, from its query and its fragment.
	 */
	private static Bundle parseRedirect(String url) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		// The query is read before the fragment, so a key present in both keeps the fragment's
		// value, because putString overwrites.
		for (String part : new String[] { uri.getEncodedQuery(), uri.getEncodedFragment() }) {
			if (TextUtils.isEmpty(part)) {
				continue;
			}
			for (String pair : part.split("&")) {
				int eq = pair.indexOf('=');
				// eq > 0 skips pairs with no '=' and pairs with an empty key; for example,
				// a=1&b&=2 yields only a, with value 1.
				if (eq > 0) {
					// Key and value are decoded separately after splitting, so an encoded '&' or
					// '=' inside a value stays part of that value.
					values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
				}
			}
		}
		return values;
	}

	private class AuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the redirect itself.
			return handleRedirect(url) || super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (handleRedirect(url)) {
				// Catches redirects that never passed through shouldOverrideUrlLoading and cancels
				// loading that page.
				view.stopLoading();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
	}
}
