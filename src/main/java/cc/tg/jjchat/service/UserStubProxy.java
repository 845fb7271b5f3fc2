/*
 * Exposes the IUser binder and forwards profile and album requests to a UserAPI built on the core
 * service's push client. When a profile lookup or update returns code 200, the profile is written
 * into the local profiles store before the caller's listener gets the response. A
 * MYPROFILE_CHANGED broadcast is sent when the affected uid belongs to the logged-in user. Album
 * requests pass through without local writes.
 */
package cc.tg.jjchat.service;

import android.content.ContentValues;
import android.text.TextUtils;

import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.profile.AlbumsRequest;
import cc.tg.jjchat.model.profile.ProfileRequest;
import cc.tg.jjchat.model.profile.ProfileResp;
import cc.tg.jjchat.model.profile.ProfileUpdateRequest;
import cc.tg.jjchat.model.profile.ProfileUpdateResp;
import cc.tg.jjchat.net.push.UserAPI;
import cc.tg.jjchat.provider.ProfilesUtils;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IUser;

class UserStubProxy extends BinderProxy<IUser.Stub> {
	
	public UserStubProxy(CoreService service) {
		super(service);
	}

	@Override
	public IUser.Stub createBinder() {
		return new UserStub();
	}

	@Override
	public void release() {
	}

	public UserAPI createAPI() {
		return new UserAPI(getService().getPushClient());
	}
	
	class UserStub extends IUser.Stub {

		@Override
		public void showProfile(ProfileRequest request, IRequestListener listener) {
			UserAPI api = createAPI();
			api.showProfile(request, new SimpleRequestListener<ProfileResp>(listener){

				@Override
				public void onComplete(ProfileResp data) {
					if (Integer.valueOf(200).equals(data.getCode())) {
						// The stored row takes every field from the server's answer, including the
						// avatar.
						ProfileResp.Data profile = data.getData();
						// insert or update the profile info
						ContentValues cv = new ContentValues();
						cv.put("uid", profile.getUserid());
						cv.put("nickname", profile.getNickname());
						cv.put("avatar", profile.getAvatar());
						cv.put("signature", profile.getSign());
						ProfilesUtils.insertOrUpdateProfile(getService(), cv);
						
						String currentUID = LocalUserUtils.getDefaultUID(getService());
						// The empty check means no broadcast is sent while no user is logged in.
						if (!TextUtils.isEmpty(currentUID) && currentUID.equals(profile.getUserid())) {
							Utils.sendReceipt(getService(), "cc.tg.jjchat.action.MYPROFILE_CHANGED");
						}
					}
					super.onComplete(data);
				}
				
			});
		}

		@Override
		public void updateProfile(final ProfileUpdateRequest request, IRequestListener listener) {
			UserAPI api = createAPI();
			api.updateProfile(request, new SimpleRequestListener<ProfileUpdateResp>(listener){

				@Override
				public void onComplete(ProfileUpdateResp data) {
					if (Integer.valueOf(200).equals(data.getCode())) {
						// Only uid, nickname and signature are written; the avatar is not part of
						// this row.
						ContentValues cv = new ContentValues();
						cv.put("uid", request.getUserid());
						cv.put("nickname", request.getNickname());
						cv.put("signature", request.getSign());
						ProfilesUtils.insertOrUpdateProfile(getService(), cv);
						
						String currentUID = LocalUserUtils.getDefaultUID(getService());
						if (!TextUtils.isEmpty(currentUID) && currentUID.equals(request.getUserid())) {
							Utils.sendReceipt(getService(), "cc.tg.jjchat.action.MYPROFILE_CHANGED");
						}
					}

					super.onComplete(data);
				}
				
			});
		}

		@Override
		public void showAlbums(AlbumsRequest request, IRequestListener listener) {
			UserAPI api = createAPI();
			api.showAlbums(request, new SimpleRequestListener<>(listener));
		}
		
	}
}
