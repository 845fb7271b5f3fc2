/*
 * Replaces the Weibo SDK's authorize with an in-app web flow. It builds an OAuth2 authorize URL
 * from the app key, redirect URL and scope, then launches WBAuthActivity for a result, passing
 * that URL and the app's auth bundle. Before launching it checks for the Internet permission and a
 * live network, and shows an alert or a toast if either is missing. The context must be an
 * Activity, because the result returns through that Activity's onActivityResult under
 * REQUEST_CODE_SSO_AUTH.
 */
package cc.tg.jjchat.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cc.tg.jjchat.ui.activity.oauth.WBAuthActivity;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.NetworkHelper;
import com.sina.weibo.sdk.utils.ResourceManager;
import com.sina.weibo.sdk.utils.UIUtils;

/**
 * 应用接入第三方登陆时，使用WeiboAuth完成新浪微博的登录验证操作，完成后可使用获取到的access_token进行OpenAPI操作
 */
public class WeiboAuthEx extends WeiboAuth {
	
    /**
     * Request code used when launching WBAuthActivity; the host must match it in onActivityResult.
     */
    private static final int REQUEST_CODE_SSO_AUTH = 32973;
    /**
     * Ends with '?', so the encoded parameters are appended directly as the query string.
     */
    private static final String OAUTH2_BASE_URL = "https://open.weibo.cn/oauth2/authorize?";  

    /**
     * Kept so startActivity can read the app key, redirect URL, scope, package name, key hash and
     * auth bundle.
     */
    private final AuthInfo mAuthInfo;
    private final Context mContext;

    public WeiboAuthEx(Context context, String appKey, String redirectUrl, String scope) {
    	// Wraps the raw settings in an AuthInfo and delegates to the main constructor.
    	this(context, new AuthInfo(context, appKey, redirectUrl, scope));
    }
    
    /**
     * 创建一个 WeiboAuth 的实例
     * @param context 上下文环境
     * @param authInfo 应用信息
     */
    public WeiboAuthEx(Context context, AuthInfo authInfo) {
    	super(context, authInfo);
        mContext = context;
        mAuthInfo = authInfo;
    }

    /**
     * (SSO 之前)登录时需要调用的函数。
     *
     * @param listener 通过激活该验证获取的结果的监听器。如果为 null 则无验证结果。
     *
     * @see {@link WeiboAuthListener}
     */
    @Override
    public void authorize(WeiboAuthListener listener, int type) {
        startActivity(listener, type);
    }

    private void startActivity(WeiboAuthListener listener, int type) {

        // A null listener makes the whole call a no-op; otherwise the listener is only checked and
        // is not passed on.
        if (listener != null) {
            WeiboParameters requestParams = new WeiboParameters();

            requestParams.put("client_id", mAuthInfo.getAppKey());
            requestParams.put("redirect_uri",  mAuthInfo.getRedirectUrl());
            requestParams.put("scope",  mAuthInfo.getScope());
            // Asks for an authorization code rather than a token, shown in the mobile page layout.
            requestParams.put("response_type", "code");
            
            requestParams.put("display", "mobile");

            // Only OBTAIN_AUTH_TOKEN adds the package name and key hash to the request.
            if (OBTAIN_AUTH_TOKEN == type) {
                requestParams.put("packagename", mAuthInfo.getPackageName());
                requestParams.put("key_hash", mAuthInfo.getKeyHash());
            }
            
            String url = OAUTH2_BASE_URL + requestParams.encodeUrl();
            

            // Without the Internet permission an alert is shown and nothing is launched.
            if (!NetworkHelper.hasInternetPermission(mContext)) {
                UIUtils.showAlert(mContext, "Error", "Application requires permission to access the Internet");
            } else {
                if (NetworkHelper.isNetworkAvailable(mContext)) {
                    // Only an Activity can start another activity for a result; a plain Context
                    // reaches the exception below.
                    if (mContext instanceof Activity) {
                    	Intent i = new Intent(mContext, WBAuthActivity.class);
                    	// WBAuthActivity receives the URL and the app settings under these two
                    	// extra keys.
                    	i.putExtra("cc.tg.jjchat.ui.activity.oauth.AUTH_URL", url);
                    	i.putExtra("cc.tg.jjchat.ui.activity.oauth.AUTH_INFO", mAuthInfo.getAuthBundle());
                    	((Activity) mContext).startActivityForResult(i, REQUEST_CODE_SSO_AUTH);
                    } else {
                        throw new IllegalArgumentException();
                    }
                } else {
                    // 网络断开情况下给予用户提醒
                    String networkNotAvailable = ResourceManager.getString(mContext, 2);
                    // When offline, logs the networkNotAvailable text and shows it as a short
                    // toast instead of launching.
                    LogUtil.i("Weibo_web_login", "String: " + networkNotAvailable);
                    UIUtils.showToast(mContext, networkNotAvailable, Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
