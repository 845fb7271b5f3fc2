/*
 * Asynchronous HTTP calls for setting the portrait, submitting the profile, reporting and
 * uploading a photo. Each call pairs a URL with a BaseResponseHandler for its reply type.
 * setPortrait and submitProfile also wrap the caller's listener in a proxy that updates local
 * state on a 200 reply before passing the reply on. The Context from the constructor is shared
 * with those proxies for provider, user and broadcast access.
 */
package cc.tg.jjchat.net.http;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import cc.tg.jjchat.ServerConstants;
import cc.tg.jjchat.manager.DefaultLocalUserManager;
import cc.tg.jjchat.manager.DefaultProfileManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.manager.LocalUserManager;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.manager.Profile;
import cc.tg.jjchat.manager.ProfileManager;
import cc.tg.jjchat.model.profile.PortraitRequest;
import cc.tg.jjchat.model.profile.PortraitResp;
import cc.tg.jjchat.model.profile.ProfileSubmitRequest;
import cc.tg.jjchat.model.profile.ProfileSubmitResp;
import cc.tg.jjchat.model.profile.PutPhotoRequest;
import cc.tg.jjchat.model.profile.PutPhotoResp;
import cc.tg.jjchat.model.profile.ReportRequest;
import cc.tg.jjchat.model.profile.ReportResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.provider.ProfilesUtils;

import org.apache.http.client.ResponseHandler;

public class UserAPI extends AbsHttpAPI {
    
    private static final String PAGE_SET_PORTRAIT =
        ServerConstants.WebServer.SERVICE_ROOT + "?op=user&act=avatar";
    private static final String PUT_PHOTO =
            ServerConstants.WebServer.SERVICE_ROOT + "?op=user&act=addablum";
    /**
     * Used only by the listener proxies, which run on the main thread after a request completes.
     */
    private Context mContext;
    
    public UserAPI(Context context) {
        mContext = context;
    }
    
    public void setPortrait(PortraitRequest request, RequestListener<PortraitResp> l) {
        ResponseHandler<PortraitResp> handler 
            = new BaseResponseHandler<PortraitResp>(PortraitResp.class);
        asyncRequestPost(PAGE_SET_PORTRAIT, request, handler, 
                new PortraitListenerProxy(l));
    }
    
    public void submitProfile(ProfileSubmitRequest request, RequestListener<ProfileSubmitResp> listener) {
        ResponseHandler<ProfileSubmitResp> handler 
            = new BaseResponseHandler<ProfileSubmitResp>(ProfileSubmitResp.class);
        asyncRequestPost(ServerConstants.WebServer.SETUP_PROFILE_PAGE, request,
                handler, new ProfileSetupListener(listener));
    }
    
    public void report(ReportRequest request, RequestListener<ReportResp> l) {
        ResponseHandler<ReportResp> handler 
            = new BaseResponseHandler<ReportResp>(ReportResp.class);
        
        // Appends uid, id and t with & and without URL-encoding, so the URL assumes REPORT_PAGE
        // already carries a query string. For example, uid 5, id 9 and t 1 give REPORT_PAGE +
        // "&uid=5&id=9&t=1". The same request is also posted as the body.
        StringBuilder builder = new StringBuilder(
                ServerConstants.WebServer.REPORT_PAGE);
        builder.append("&uid=").append(request.getUid());
        builder.append("&id=").append(request.getId());
        builder.append("&t=").append(request.getT());
        asyncRequestPost(builder.toString(), request, handler, l);
    }
    
    public void putPhoto(PutPhotoRequest request, RequestListener<PutPhotoResp> listener) {
        ResponseHandler<PutPhotoResp> handler 
            = new BaseResponseHandler<PutPhotoResp>(PutPhotoResp.class);
        // The listener is passed unwrapped, so an upload changes no local state.
        asyncRequestPost(PUT_PHOTO, request, handler, listener);
    }
    
    /**
     * On a 200 reply, marks the default local user's profile as completed and saves the user
     * before forwarding. Any other reply code, or an exception, is only forwarded.
     */
    private class ProfileSetupListener 
    	implements RequestListener<ProfileSubmitResp> {

    	RequestListener<ProfileSubmitResp> mListener;
    	
    	public ProfileSetupListener(RequestListener<ProfileSubmitResp> listener) {
    		mListener = listener;
    	}
    	
    	public void onComplete(ProfileSubmitResp resp) {
    		// resp is non-null here because AbsHttpAPI calls onComplete only with a non-null
    		// reply. Comparing through Integer.valueOf(200).equals avoids unboxing a null code.
    		if (Integer.valueOf(200).equals(resp.getCode())) {
                updateUserProfile(resp);
            }
    		if (mListener != null) 
    			mListener.onComplete(resp);
    	}
    	
    	/**
    	 * Builds a new DefaultLocalUserManager on each call and saves the changed user through
    	 * register.
    	 */
    	private void updateUserProfile(ProfileSubmitResp resp) {
    	    LocalUserManager userManager 
                = new DefaultLocalUserManager(mContext);
    	    LocalUser user = LocalUserUtils.getDefaultUser(mContext);
    	    user.setProfileCompleted(true);
    	    userManager.register(user);
    	}
    	
    	public void onException(int error, String errorDesc) {
    		if (mListener != null) 
    			mListener.onException(error, errorDesc);
    	}
    }
    
    /**
     * On a 200 reply, stores the new avatar before the caller hears of it; otherwise it just
     * forwards.
     */
    private class PortraitListenerProxy 
        implements RequestListener<PortraitResp> {

        final RequestListener<PortraitResp> mListener;
        
        PortraitListenerProxy(RequestListener<PortraitResp> listener) {
            mListener = listener;
        }
        
        public void onComplete(PortraitResp resp) {
            // The avatar is first written to the profiles provider under the current uid, then set
            // on the default user's profile. Only after both writes is MYPROFILE_CHANGED
            // broadcast, so receivers see the stored value.
            if (Integer.valueOf(200).equals(resp.getCode())) {
                String currentUID = LocalUserUtils.getDefaultUID(mContext);
                
                // 更新用户 avatar.
                ContentValues values = new ContentValues();
                values.put("uid", currentUID);
                values.put("avatar", resp.getData().getAvatar());
                ProfilesUtils.insertOrUpdateProfile(mContext, values);
                
                ProfileManager pm 
                    = new DefaultProfileManager(mContext);
                // A Profile with only the avatar set is passed to updateDefaultUserProfile.
                Profile profile = new Profile();
                profile.setAvatar(resp.getData().getAvatar());
                pm.updateDefaultUserProfile(profile);
                
                // Broadcast the profile change.
                Intent intent = new Intent("cc.tg.jjchat.action.MYPROFILE_CHANGED");
                mContext.sendBroadcast(intent);
            }
            // Forwarded for every reply code, after any local updates.
            if (mListener != null) 
                mListener.onComplete(resp);
        }
        
        public void onException(int error, String errorDesc) {
            if (mListener != null) {
                mListener.onException(error, errorDesc);
            }
        }
    }

}
