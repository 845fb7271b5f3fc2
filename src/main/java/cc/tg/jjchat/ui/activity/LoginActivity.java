/*
 * Runs a login and registration screen whose two forms sit in a ViewFlipper. Once
 * ServiceBindHelper reports the service connected, it takes an ILogin proxy and at once requests a
 * sign-up; the reply fills the register form's id field while the id switcher spins. Registering
 * sends a JAuthRequest through AuthenticateAPI, and on success logs in through the proxy with the
 * same credentials, then opens NewChoiceDesireTagsActivity. Logging in goes straight through the
 * proxy and closes the screen when it completes. mIsSigningUp and mLastSignUpCallback are shared
 * by these paths, so any form submission first cancels a pending sign-up.
 */
package cc.tg.jjchat.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.tg.jjchat.R;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.login.AuthResp;
import cc.tg.jjchat.model.login.JAuthRequest;
import cc.tg.jjchat.model.login.LoginResp;
import cc.tg.jjchat.model.login.SignUpResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.http.AuthenticateAPI;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.ILogin;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.util.BlurUtils;
import cc.tg.jjchat.util.SoftKeyboardStateHelper;
import cc.tg.jjchat.util.ToastUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Acts as the click handler for every control, reacts to the soft keyboard by sliding the layout,
 * and receives service bind events that start the first sign-up.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        SoftKeyboardStateHelper.SoftKeyboardStateListener, ServiceBindHelper.Callback{

    private static final String TAG = "Jiji/LoginActivity" ;

    private ViewFlipper mFlipper;

    /**
     * True from a successfully sent signUp call until its result, its error or a form submission
     * clears it; while true, taps on the id switcher only show a prompt.
     */
    private boolean mIsSigningUp = false;

    private SoftKeyboardStateHelper mSoftKeyboardStateHelper;
    private View mRootView;
    private View mSlogan;
    private ProgressDialog mProgressDialog;

    private ImageView mCloseButton;
    private View mDisclaimerLink;

    /**
     * Theme resource ids for the close transition, filled by obtainWindowAnimations; 0 when the
     * theme defines none.
     */
    private int mActivityCloseEnterAnimation;
    private int mActivityCloseExitAnimation;

    private ILogin mLoginProxy;

    /**
     * Each sign-up request gets its own callback, so cancelling this one silences only the latest
     * request and leaves nothing shared between requests.
     */
    private SignUpCallback mLastSignUpCallback;

    /**
     * One instance serves both the HTTP authentication reply and the service login reply.
     */
    private LoginListenerEx mLoginListener = new LoginListenerEx();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Read once here so that finish() can apply the theme's close transition later.
        obtainWindowAnimations();
        BlurUtils.apply(this, getWindow().getDecorView());

        mRootView = findViewById(R.id.rootLayout);
        mSoftKeyboardStateHelper = new SoftKeyboardStateHelper(mRootView);
        mSoftKeyboardStateHelper.addSoftKeyboardStateListener(this);

        mSlogan = findViewById(R.id.solgan);
        mCloseButton = (ImageView)findViewById(R.id.n_login_close);
        mCloseButton.setOnClickListener(this);
        mDisclaimerLink = findViewById(R.id.disclaimer);
        mDisclaimerLink.setOnClickListener(this);

        mFlipper = (ViewFlipper) findViewById(R.id.flipper);
        // Both layouts reuse the same button ids, so the boolean tag is what tells onClick which
        // form was tapped.
        setupChildViewOfFlipper(findViewById(R.id.registerLayout), true);
        setupChildViewOfFlipper(findViewById(R.id.loginLayout), false);

        // Sign-up starts from onServiceConnected after this registration, not directly here.
        ServiceBindHelper.instance(this).register(this);
    }

    /**
     * Resolves in two steps: first the theme's windowAnimationStyle resource, then the two close
     * animations inside that style, each defaulting to 0; each TypedArray is recycled after
     * reading.
     */
    private void obtainWindowAnimations() {
        int[] style = {android.R.attr.windowAnimationStyle};
        TypedArray activityStyle =
                getTheme().obtainStyledAttributes(style);
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();

        activityStyle =
                getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                        new int[]{
                                android.R.attr.activityCloseEnterAnimation,
                                android.R.attr.activityCloseExitAnimation});
        mActivityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        mActivityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
    }

    private void setupChildViewOfFlipper(View view, boolean isRegister){
        View actionButton = view.findViewById(R.id.actionButton);
        actionButton.setTag(isRegister);
        actionButton.setOnClickListener(this);
        View actionSwitch = view.findViewById(R.id.actionSwitch);
        actionSwitch.setTag(isRegister);
        actionSwitch.setOnClickListener(this);

        //only the register layout has an id switcher
        View idSwitcher = view.findViewById(R.id.idSwitcher);
        if(null != idSwitcher){
            idSwitcher.setOnClickListener(this);
        }
    }

    @Override
    public void onServiceConnected(ServiceBindHelper helper) {
        try {
            // The binder is looked up by interface class, and the automatic sign-up runs only once
            // a proxy is in hand.
            mLoginProxy = ILogin.Stub.asInterface(helper.findBinderByName(ILogin.class));
            startSignUp();
        } catch (RemoteException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            ToastUtils.makeText(this, "Oops..").show();
        }
    }

    @Override
    public void onServiceDisconnected(ServiceBindHelper helper) {
        // Cleared so startSignUp and doLogin show a toast instead of calling a binder that is
        // gone.
        mLoginProxy = null;
    }

    private void startSignUp() {
        // Not bound yet, or the service went away: no request can be sent.
        if(null == mLoginProxy){
            ToastUtils.makeText(this,"Oops..").show();
            return;
        }
        try {
            mLastSignUpCallback = new SignUpCallback();
            mLoginProxy.signUp(mLastSignUpCallback);
            View idSwitcher = mFlipper.findViewById(R.id.registerLayout).findViewById(R.id.idSwitcher);
            Animation anim = AnimationUtils.loadAnimation(this,R.anim.rotate_ccw);
            idSwitcher.startAnimation(anim);
            // Set only after signUp returned without a RemoteException, so a failed send leaves a
            // new sign-up allowed.
            mIsSigningUp = true;
        } catch (RemoteException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            ToastUtils.makeText(this,"Oops..").show();
        }
    }

    private void showProgressDialog(int msgStringId) {
        String message = getString(msgStringId);
        // Kept in a field so the listeners can dismiss it; showing another dialog replaces the
        // reference.
        mProgressDialog = ProgressDialog.show(this,null,message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.disclaimer:
                ToastUtils.makeText(this,"免责声明..").show();
                break;
            case R.id.n_login_close:
                finish();
                break;
            case R.id.idSwitcher:
                if(isSigningUp()){
                    ToastUtils.makeText(this,R.string.prompt_pullingData).show();
                }else{
                    startSignUp();
                }
                break;
            case R.id.actionButton:
                Boolean isRegister = (Boolean)v.getTag();
                // Cancelling first keeps a late sign-up reply from overwriting the id field while
                // a submission is in flight.
                stopSignUpIfNeeded();
                boolean actionSucceeded;
                int msgStringId;
                if(Boolean.TRUE.equals(isRegister)){
                    actionSucceeded = doRegister();
                    msgStringId = R.string.prompt_signing_up;
                }else{
                    actionSucceeded = doLogin();
                    msgStringId = R.string.prompt_logging_on;
                }
                // The dialog appears only when a request was actually sent; on a validation
                // failure the toast from checkUserAndPassword is the only feedback.
                if(actionSucceeded){
                    showProgressDialog(msgStringId);
                }
                break;
            case R.id.actionSwitch:
                isRegister = (Boolean)v.getTag();
                // The flipper has exactly two children, so showNext toggles between them; the tag
                // picks the slide direction, leftward when leaving the register form and rightward
                // when leaving the login form.
                if(Boolean.TRUE.equals(isRegister)){
                    mFlipper.setInAnimation(this, R.anim.slide_in_right);
                    mFlipper.setOutAnimation(this, R.anim.slide_out_left);
                }else{
                    mFlipper.setInAnimation(this, R.anim.slide_in_left);
                    mFlipper.setOutAnimation(this, R.anim.slide_out_right);
                }
                mFlipper.showNext();
                break;
        }
    }

    private boolean isSigningUp(){
        return mIsSigningUp;
    }

    private void stopSignUpIfNeeded(){
        //stop sign up
        if(mIsSigningUp){
            // The spinning icon belongs to the register layout, so its animation is cleared there.
            View idSwitcher = mFlipper.findViewById(R.id.registerLayout).findViewById(R.id.idSwitcher);
            idSwitcher.clearAnimation();
            if(null != mLastSignUpCallback){
                mLastSignUpCallback.cancel();
            }
            mIsSigningUp = false;
        }
    }

    private boolean doRegister(){
        boolean succeeded;
        View view = mFlipper.findViewById(R.id.registerLayout);
        // Only the id is trimmed; spaces in the password count toward its required length.
        String myId = ((TextView)view.findViewById(R.id.myId)).getText().toString().trim();
        String myPassword = ((TextView)view.findViewById(R.id.myPassword)).getText().toString();

        if(checkUserAndPassword(myId,myPassword)){
            //register self
            JAuthRequest request = new JAuthRequest();
            request.setJijiuid(myId);
            request.setPassword(myPassword);
            // The reply arrives in LoginListenerEx.onComplete(AuthResp), which then logs in.
            new AuthenticateAPI().authenticate(request, mLoginListener);
            succeeded = true;
        }else{
            succeeded = false;
        }

        return succeeded;
    }


    private boolean doLogin(){
        View view = mFlipper.findViewById(R.id.loginLayout);
        String myId = ((TextView)view.findViewById(R.id.myId)).getText().toString().trim();
        String myPassword = ((TextView)view.findViewById(R.id.myPassword)).getText().toString();
        if(checkUserAndPassword(myId,myPassword)){
            // Input is validated before the proxy is checked, so bad input gets its own toast even
            // without a service.
            if(null == mLoginProxy){
                ToastUtils.makeText(this,"Oops..").show();
                return false;
            }
            try {
                mLoginProxy.login(myId, myPassword, mLoginListener);
                return true;
            } catch (RemoteException e) {
                // Returning false here means the progress dialog is not shown.
                e.printStackTrace();
            }
        }
        return  false;
    }

    /**
     * Requires both values non-empty and a password of exactly 6 characters; for example, id "abc"
     * with password "12345" fails with the invalid password prompt, while an empty id gets the
     * invalid parameters prompt.
     */
    private boolean checkUserAndPassword(String id, String pwd){
        boolean valid = false;
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(pwd)){
            ToastUtils.makeText(this, R.string.prompt_invalid_auth_params).show();
        }else if(pwd.length() != 6){
            ToastUtils.makeText(this, R.string.prompt_invalid_password).show();
        }else{
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops bind callbacks from reaching a destroyed activity.
        ServiceBindHelper.instance(this).unregister(this);
        mSoftKeyboardStateHelper.removeSoftKeyboardStateListener(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish so the close transition from the theme replaces the
        // default; zero ids give no animation.
        overridePendingTransition(mActivityCloseEnterAnimation, mActivityCloseExitAnimation);
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        startSoftKeyboardAnimation(true);
    }

    @Override
    public void onSoftKeyboardClosed() {
        startSoftKeyboardAnimation(false);
    }

    /**
     * Slides the whole root view by the slogan's height; with a slogan 120 px tall, opening
     * animates translationY from 0 to -120 and closing from -120 back to 0.
     */
    private void startSoftKeyboardAnimation(final boolean softKeyboardOpened) {
        int sloganHeight = mSlogan.getHeight();
        int start = softKeyboardOpened? 0 : -sloganHeight;
        int end = softKeyboardOpened? -sloganHeight : 0;

        int animationTime = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        ValueAnimator animator = ValueAnimator.ofInt(start,end).setDuration(animationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Integer value = (Integer) animator.getAnimatedValue();
                ViewHelper.setTranslationY(mRootView, value);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if(softKeyboardOpened){
                    // Hidden only after the slide up ends, so it moves out of view rather than
                    // vanishing first.
                    mSlogan.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Made visible before the slide back down starts, so it is already showing as it returns.
        if(!softKeyboardOpened){
            mSlogan.setVisibility(View.VISIBLE);
        }

        animator.start();
    }

    private class SignUpCallback extends IRequestListener.Stub{

        /**
         * Checked in both callbacks so that a cancelled request changes nothing on screen.
         */
        private boolean mCancelled = false;

        public void cancel(){
            mCancelled = true;
        }

        @Override
        public void onException(int errorCode, String errorDesc) throws RemoteException {
            // A failed request ends like a result: the spinner stops and another sign-up is allowed.
            if(!mCancelled){
                stopSignUpIfNeeded();
                ToastUtils.makeText(LoginActivity.this,"Oops..").show();
            }
        }

        @Override
        public void onComplete(Bundle values) throws RemoteException {
            if(!mCancelled){
                // The Bundle from the service is mapped into a SignUpResp through EntityWrapper.
                SignUpResp resp = new EntityWrapper(values).toEntity(SignUpResp.class);
                updateRegisterInfo(resp);
            }
        }

        private void updateRegisterInfo(SignUpResp resp) {
            TextView myId = (TextView)mFlipper.findViewById(R.id.registerLayout)
                    .findViewById(R.id.myId);
            myId.setText(resp.getJijiuid());
            // Ends the sign-up state after the id is filled, stopping the spinner and allowing a
            // new sign-up.
            stopSignUpIfNeeded();
        }
    }

    private void dismissProgressDialog(){
        if(null != mProgressDialog){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Handles two reply types: the Bundle reply of a direct login, and the AuthResp reply of the
     * HTTP authentication in the register flow.
     */
    private class LoginListenerEx extends IRequestListener.Stub implements RequestListener<AuthResp>{

        @Override
        public void onComplete(Bundle values) throws RemoteException {
            // Direct login path: logs the response, closes the dialog and finishes this screen
            // without opening another.
            Log.d(TAG, new EntityWrapper(values).toEntity(LoginResp.class).toString());
            dismissProgressDialog();
            finish();
        }

        @Override
        public void onComplete(AuthResp resp) {
            if(null == mLoginProxy){
                // Reuses the error handler so the dialog is dismissed and a toast shown.
                onException(-1, "Oops..");
                return;
            }
            try {
                //try login
                View view = mFlipper.findViewById(R.id.registerLayout);
                String myId = ((TextView) view.findViewById(R.id.myId)).getText().toString().trim();
                String myPassword = ((TextView) view.findViewById(R.id.myPassword)).getText().toString();
                mLoginProxy.login(myId, myPassword, new IRequestListener.Stub() {
                    @Override
                    public void onException(int errorCode, String errorDesc) throws RemoteException {
                        // A login failure after registering only dismisses the dialog; no message
                        // is shown.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete(Bundle bundle) throws RemoteException {
                        //goto next activity
                        Intent intent = new Intent(LoginActivity.this,NewChoiceDesireTagsActivity.class);
                        startActivity(intent);
                        dismissProgressDialog();
                        finish();
                    }
                });

            } catch (RemoteException e) {
                e.printStackTrace();
                dismissProgressDialog();
            }

        }

        @Override
        public void onException(int errorCode, String errorDesc) {
            dismissProgressDialog();
            // Shows the description passed in, which is "Oops.." when the proxy was missing.
            ToastUtils.makeText(LoginActivity.this, errorDesc).show();
        }
    }
}
