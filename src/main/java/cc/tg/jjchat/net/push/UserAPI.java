/*
 * Profile and album calls. Each method sends its request entity on one route and parses the reply
 * into the matching response class.
 */
package cc.tg.jjchat.net.push;

import cc.tg.jjchat.model.profile.AlbumsRequest;
import cc.tg.jjchat.model.profile.AlbumsResp;
import cc.tg.jjchat.model.profile.ProfileRequest;
import cc.tg.jjchat.model.profile.ProfileResp;
import cc.tg.jjchat.model.profile.ProfileUpdateRequest;
import cc.tg.jjchat.model.profile.ProfileUpdateResp;
import cc.tg.jjchat.net.PushClient;
import cc.tg.jjchat.net.RequestListener;

/**
 * 个人资料模块的API
 * 
 * 1.个人信息,编辑
 * 2.相册
 */
public class UserAPI extends AbsPushAPI{
    /**
     * Only the update route is a constant; the other two routes are written inline.
     */
    private static final String ROUTE_UPDATE_PROFILE = "connector.userHandler.set_user_info";

    public UserAPI(PushClient client) {
        super(client);
    }

    // 
    // 方法调用
    //

    public void showProfile(ProfileRequest request, RequestListener<ProfileResp> listener) {
        // Profiles are read through the profilesHandler, while update and albums go through the
        // userHandler.
        request("connector.profilesHandler.getuse", request, listener, ProfileResp.class);
    }
    
    public void updateProfile(ProfileUpdateRequest request, RequestListener<ProfileUpdateResp> listener) {
        request(ROUTE_UPDATE_PROFILE, request, listener, ProfileUpdateResp.class);
    }
    
    public void showAlbums(AlbumsRequest request, RequestListener<AlbumsResp> listener) {
        request("connector.userHandler.getalbum", request, listener, AlbumsResp.class);
    }
}
