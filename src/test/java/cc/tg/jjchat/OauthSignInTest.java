/*
 * Drives the app's sign-in screens end to end under Robolectric against a live test service,
 * checking what each sign-in stores as the default user and which screen opens next. Each test
 * builds a screen, taps views through tap, which refuses hidden or disabled views, and plays the
 * external SDK screens itself: runForResult and handBack take the intent a screen started for a
 * result, build the started activity from it, wait for it to finish and feed its result back.
 * authorizeWeibo chains that twice, through the assist and the web page. assertSignedInAs is the
 * shared end check: the screen finishes, the stored user has the expected type, and the
 * desire-tags screen is started.
 */
package cc.tg.jjchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.login.JAuthRequest;
import cc.tg.jjchat.net.http.AuthenticateAPI;
import cc.tg.jjchat.oauth.OauthClientFactory;
import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.ui.activity.LoginActivity;
import cc.tg.jjchat.ui.activity.NewChoiceDesireTagsActivity;
import cc.tg.jjchat.ui.activity.NewOauthActivity;
import cc.tg.jjchat.ui.activity.OauthActivity;
import cc.tg.jjchat.ui.activity.oauth.QQAssistActivity;
import cc.tg.jjchat.ui.activity.oauth.WBAssistActivity;
import cc.tg.jjchat.ui.activity.oauth.WBAuthActivity;
import cc.tg.jjchat.ui.activity.oauth.WeChatAssistActivity;
import cc.tg.jjchat.wxapi.WXEntryActivity;

import com.sina.weibo.sdk.auth.WeiboAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Sign-in with QQ, Weibo and WeChat from the sign-in screens, and with a classic id. */
public class OauthSignInTest extends AppTest {

    @Test
    public void agreementEnablesTheButtonsAndQQSignsIn() throws Exception {
        // setup() runs the activity through create, start and resume, so the buttons and the
        // agreement box are in their first shown state.
        Activity screen = Robolectric.buildActivity(NewOauthActivity.class).setup().get();
        View qq = screen.findViewById(R.id.loginQQ);
        CheckBox agree = screen.findViewById(R.id.loginCheck);
        // After one click all three provider buttons must be disabled and after a second click QQ
        // is enabled again, so the box starts ticked and governs every button.
        agree.performClick();
        assertFalse(qq.isEnabled() || screen.findViewById(R.id.loginWeibo).isEnabled()
                || screen.findViewById(R.id.loginWeChat).isEnabled());
        agree.performClick();
        assertTrue(qq.isEnabled());

        // tap checks that the view is shown and enabled, so this also fails if the second click
        // did not enable QQ again.
        tap(qq);
        // The screen has started QQAssistActivity for a result; runForResult checks that class,
        // runs it and passes its result back to the screen.
        runForResult(screen, QQAssistActivity.class);
        assertSignedInAs(OauthType.TencentQQ, screen);
    }

    @Test
    public void weiboSignsInThroughItsWebPage() throws Exception {
        Activity screen = Robolectric.buildActivity(NewOauthActivity.class).setup().get();
        // Weibo needs no agreement click here, so the box's starting state already enables this
        // button.
        tap(screen.findViewById(R.id.loginWeibo));
        authorizeWeibo(screen);
        assertSignedInAs(OauthType.SinaWeibo, screen);
    }

    @Test
    public void weChatSignsInAndItsTokenHoldsAtTheNextStart() throws Exception {
        Activity screen = Robolectric.buildActivity(NewOauthActivity.class).setup().get();
        tap(screen.findViewById(R.id.loginWeChat));

        // The intent the screen started for a result is kept: it builds the assist screen and is
        // later the key under which handBack returns the assist's result.
        ShadowActivity.IntentForResult toAssist = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<WeChatAssistActivity> assist =
                Robolectric.buildActivity(WeChatAssistActivity.class, toAssist.intent).setup();
        // WeChat answers through the app's entry activity, which trades the code for a token.
        Intent answer = shadowOf(assist.get()).getNextStartedActivity();
        // The entry activity is built from the intent the assist screen sent out, so it gets
        // exactly the answer the assist prepared.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        waitFor(entry::isFinishing);
        // Pausing and resuming the assist screen after the entry activity has finished plays the
        // return to it; handBack below then waits until it finishes.
        assist.pause().resume();

        handBack(screen, toAssist, assist.get());
        assertSignedInAs(OauthType.WeChat, screen);
        // The next start without a saved user reads the stored token: it must still be valid.
        assertEquals(LocalUserUtils.getDefaultUser(app).getOpenId(),
                OauthClientFactory.defaultClient(app).getAccessToken().getUid());
    }

    @Test
    public void classicIdSignsUpRegistersAndLogsIn() throws Exception {
        signInGuest(); // as the start leaves the app
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View register = screen.findViewById(R.id.registerLayout);
        TextView id = register.findViewById(R.id.myId);
        // The new id is filled in after setup rather than at once, so the test waits for a
        // non-empty text before reading it.
        waitFor(() -> id.getText().length() > 0);
        // Its background is the blurred picture of itself, which it builds first.
        assertTrue(new File(screen.getFilesDir(), "blurred_image.png").exists());

        ((TextView) register.findViewById(R.id.myPassword)).setText("246810");
        // The password is set before the tap, so the sign-up sends the id shown above with
        // "246810".
        tap(register.findViewById(R.id.actionButton));

        // The screen finishes only once sign-up and login have both gone through; the stored user
        // is read after that.
        waitFor(screen::isFinishing);
        LocalUser user = LocalUserUtils.getDefaultUser(app);
        // Classic mode, the shown id as user name and the typed password all have to be stored, or
        // a later start could not log in again.
        assertTrue(user.isClassicUserMode());
        assertEquals(id.getText().toString(), user.getUserName());
        assertEquals("246810", user.getPassword());
        // A fresh account has no completed profile, so the screen continues to the desire tags.
        assertEquals(NewChoiceDesireTagsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginChecksItsInputAndTheServerRefusesAWrongPassword() throws Exception {
        // System.nanoTime makes an id that no earlier run of this test can have registered.
        String myId = "j" + System.nanoTime();
        JAuthRequest account = new JAuthRequest();
        account.setJijiuid(myId);
        account.setPassword("135791");
        // The account is created straight through the API before the screen exists, so only the
        // login path of the screen is under test.
        new AuthenticateAPI().authenticate(account);
        signInGuest(); // as the start leaves the app
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = screen.findViewById(R.id.loginLayout);
        TextView id = login.findViewById(R.id.myId);
        TextView password = login.findViewById(R.id.myPassword);
        // actionSwitch sits in the register layout; tapping it brings up the login layout, and tap
        // fails if the switch is not shown.
        tap(screen.findViewById(R.id.registerLayout).findViewById(R.id.actionSwitch));
        View action = login.findViewById(R.id.actionButton);

        // With both fields empty the screen shows the invalid-params prompt and does not send a
        // request.
        tap(action);
        assertEquals(screen.getString(R.string.prompt_invalid_auth_params), ShadowToast.getTextOfLatestToast());
        id.setText(myId);
        password.setText("1357");
        // A four-digit password is refused locally with its own prompt, again before any request.
        tap(action);
        assertEquals(screen.getString(R.string.prompt_invalid_password), ShadowToast.getTextOfLatestToast());

        // A six-digit password passes the local checks, so this one reaches the server, which
        // refuses it because it differs from "135791".
        password.setText("000000");
        tap(action);
        // Two local prompts plus the server's refusal make three toasts, so a count of 3 means the
        // server has answered.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // After a refusal the progress dialog is closed, the screen stays open, and no classic
        // user has been stored.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        assertFalse(LocalUserUtils.getDefaultUser(app).isClassicUserMode());

        // The right password logs in; the stored user name equals the id registered above.
        password.setText("135791");
        tap(action);
        waitFor(screen::isFinishing);
        assertEquals(myId, LocalUserUtils.getDefaultUser(app).getUserName());
    }

    @Test
    public void aFailedSignUpStopsItsSpinnerSoATapAsksAgain() throws Exception {
        // Not signed in yet, so the service can't reach the server: the first sign-up fails.
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The test goes on only after the "Oops.." toast, so the first sign-up has failed before
        // the guest sign-in.
        waitFor(() -> "Oops..".equals(ShadowToast.getTextOfLatestToast()));
        signInGuest();
        View register = screen.findViewById(R.id.registerLayout);
        // Only the tap on idSwitcher can fill the id now; a filled id shows that a new request ran
        // after the failure and that the failure had stopped the spinner.
        tap(register.findViewById(R.id.idSwitcher));
        TextView id = register.findViewById(R.id.myId);
        waitFor(() -> id.getText().length() > 0);
    }

    @Test
    public void withTheServiceGoneTheSignInScreensFailWithAToast() throws Exception {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = screen.findViewById(R.id.loginLayout);
        tap(screen.findViewById(R.id.registerLayout).findViewById(R.id.actionSwitch));
        ((TextView) login.findViewById(R.id.myId)).setText("j1");
        ((TextView) login.findViewById(R.id.myPassword)).setText("135791");
        // The service is disconnected after the fields are filled and before the tap, so the login
        // has nothing to reach.
        serviceDisconnects();
        int toasts = ShadowToast.shownToastCount();
        tap(login.findViewById(R.id.actionButton));
        // Exactly one new toast appears: the failure is reported once, and there is no second
        // message.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // The server's answer to a QQ sign-in arrives after the service went away.
        for (Class<? extends Activity> clazz : new Class[] {NewOauthActivity.class, OauthActivity.class}) {
            Activity oauth = Robolectric.buildActivity(clazz).setup().get();
            tap(oauth.findViewById(R.id.loginQQ));
            // The disconnect falls between the tap and the QQ result, so the server call started
            // by that result finds the service gone.
            serviceDisconnects();
            runForResult(oauth, QQAssistActivity.class);
            // The two screens report this failure with the exact text "-1: ", close the progress
            // dialog and stay open for another try.
            waitFor(() -> "-1: ".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
            assertFalse(oauth.isFinishing());
        }
    }

    @Test
    public void theOtherSignInScreenSignsInWithWeiboAndQQ() throws Exception {
        Activity screen = Robolectric.buildActivity(OauthActivity.class).setup().get();
        tap(screen.findViewById(R.id.loginWeibo));
        authorizeWeibo(screen);
        assertSignedInAs(OauthType.SinaWeibo, screen);

        // The Weibo sign-in finished the first screen, so QQ gets a newly built one.
        screen = Robolectric.buildActivity(OauthActivity.class).setup().get();
        tap(screen.findViewById(R.id.loginQQ));
        runForResult(screen, QQAssistActivity.class);
        assertSignedInAs(OauthType.TencentQQ, screen);
    }

    /**
     * Weibo's part of a sign-in the screen started: WBAssistActivity, then WBAuthActivity, whose
     * web page can't load here; the test plays the page, which ends with the redirect.
     */
    private static void authorizeWeibo(Activity screen) throws Exception {
        // The screen has started WBAssistActivity for a result; that screen then starts the web
        // page for its own result.
        ShadowActivity.IntentForResult toAssist = shadowOf(screen).getNextStartedActivityForResult();
        Activity assist = Robolectric.buildActivity(WBAssistActivity.class, toAssist.intent).setup().get();
        ShadowActivity.IntentForResult toPage = shadowOf(assist).getNextStartedActivityForResult();
        assertEquals(WBAuthActivity.class.getName(), toPage.intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WBAuthActivity.class, toPage.intent).setup().get();
        // The redirect is read back from the auth info the assist screen put into the page's
        // intent, so the faked answer matches the URL the page waits for.
        String redirect = WeiboAuth.AuthInfo.parseBundleData(page,
                toPage.intent.getBundleExtra(WBAuthActivity.EXTRA_AUTH_INFO)).getRedirectUrl();
        // The page's WebView is the first child of the content view; its client is the one the
        // page set up.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Calling the client's shouldOverrideUrlLoading stands for the page loading the redirect.
        // The fragment carries a token, an expiry and a uid; two separate System.nanoTime calls
        // make the token and the uid new on every run.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect
                + "#access_token=wbtoken" + System.nanoTime() + "&expires_in=157679999&uid=" + System.nanoTime());

        // The page returns its result to the assist screen first; the assist screen finishes only
        // after that, and only then can its result go back to the screen.
        handBack(assist, toPage, page);
        handBack(screen, toAssist, assist);
    }

    /** A tap as a person makes it: only on a shown, enabled view. */
    static void tap(View view) {
        // checkedPerformClick throws instead of clicking when the view is hidden or disabled,
        // which a plain performClick would not do.
        shadowOf(view).checkedPerformClick();
    }

    /** Starts the activity the caller started for a result and hands its result back. */
    private static Activity runForResult(Activity caller, Class<? extends Activity> clazz) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Checking the class name first means that a screen starting some other activity fails
        // here rather than in a later step.
        assertEquals(clazz.getName(), started.intent.getComponent().getClassName());
        Activity callee = Robolectric.buildActivity(clazz, started.intent).setup().get();
        handBack(caller, started, callee);
        return callee;
    }

    /** Waits for the callee to finish and hands its result to the caller, as the system does. */
    private static void handBack(Activity caller, ShadowActivity.IntentForResult started, Activity callee)
            throws Exception {
        // The result code and intent are read only after the callee finishes, because it sets them
        // before it finishes.
        waitFor(callee::isFinishing);
        // receiveResult pairs the result with the original intent, so the caller gets the request
        // code it used.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /** The sign-in ends: the stored user has the type, and the incomplete profile opens the tags. */
    private void assertSignedInAs(OauthType type, Activity screen) throws Exception {
        // Waiting for the screen to finish comes first, because the user is stored while the
        // sign-in is finishing.
        waitFor(screen::isFinishing);
        LocalUser user = LocalUserUtils.getDefaultUser(app);
        assertEquals(type, user.getType());
        assertEquals(NewChoiceDesireTagsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
