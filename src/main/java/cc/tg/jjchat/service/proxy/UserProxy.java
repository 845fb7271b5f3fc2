/*
 * Client-side wrapper for the IUser Binder interface that merges repeated profile requests.
 * showProfile records each listener in a static map keyed by user id, and only the first request
 * for an id is sent; later ones wait on the same entry. When a response or error arrives,
 * ProfileRequestListener removes the entry and notifies every waiting listener. Requests made
 * before the service connects stay in the map and are resent by createInterface once the binder is
 * available.
 */
package cc.tg.jjchat.service.proxy;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.profile.AlbumsRequest;
import cc.tg.jjchat.model.profile.AlbumsResp;
import cc.tg.jjchat.model.profile.ProfileRequest;
import cc.tg.jjchat.model.profile.ProfileResp;
import cc.tg.jjchat.model.profile.ProfileUpdateRequest;
import cc.tg.jjchat.model.profile.ProfileUpdateResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.provider.Sessions;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserProxy extends AbstractInterfaceProxy<IUser> {

    /**
     * Static, so the pending map is shared by all UserProxy instances; a second instance asking
     * for an id that is already pending does not send again.
     */
    private static Map<String, List<RequestListener<ProfileResp>>> sProfileReqCache;

    public UserProxy(Context context) {
        super(context);
    }

    public UserProxy(Context context, ServiceBindHelper.Callback cb) {
        super(context, cb);
    }

    private void ensureProfileReqCache() {
        if (sProfileReqCache == null) {
            sProfileReqCache = new HashMap<String, List<RequestListener<ProfileResp>>>();
        }
    }

    /**
     * Returns true when the id already has a pending list; two calls for the same id give false
     * and then true, leaving two listeners in one list.
     */
    private boolean cacheProfileRequest(ProfileRequest request, RequestListener<ProfileResp> l) {
        boolean repeatRequest = false;
        ensureProfileReqCache();
        List<RequestListener<ProfileResp>> list = sProfileReqCache.get(request.getUserid());
        if (list == null) {
            list = new ArrayList<RequestListener<ProfileResp>>();
            sProfileReqCache.put(request.getUserid(), list);
        } else {
            repeatRequest = true;
        }
        list.add(l);
        return repeatRequest;
    }

    public void showProfile(ProfileRequest request, RequestListener<ProfileResp> l) {
        boolean repeat = cacheProfileRequest(request, l);
        IUser userProxy = getInterface();
        // When not connected, the request stays cached and is sent later by createInterface; a
        // repeat is never sent, because its listener already waits on the pending entry.
        if (userProxy != null && !repeat) {
            showProfileDirectly(userProxy, request);
        }
    }

    private void showProfileDirectly(IUser userProxy, ProfileRequest request) {
        try {
            // The callback is keyed by user id, not by request, so one response serves every
            // listener cached for that id.
            userProxy.showProfile(request, new ProfileRequestListener(request.getUserid()));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void updateProfile(ProfileUpdateRequest request, RequestListener<ProfileUpdateResp> listener) {
        IUser userProxy = getInterface();
        if (userProxy != null) {
            try {
                userProxy.updateProfile(request, new RequestListenerAdapter<ProfileUpdateResp>(listener, ProfileUpdateResp.class));
            } catch (RemoteException e) {
                e.printStackTrace();
                // Unlike MUDProxy, a RemoteException here reaches the listener with code -1; when
                // not connected, though, the request is dropped and the listener is not called.
                if (listener != null)
                    listener.onException(-1, e.getMessage());
            }
        }
    }

    public void showAlbums(AlbumsRequest request, RequestListener<AlbumsResp> listener) {

    }

    /**
     * 连接建立后，重新发送连接前缓存的资料请求
     */
    @Override
    protected IUser createInterface(ServiceBindHelper service) throws RemoteException {
        IUser userProxy = IUser.Stub.asInterface(service.findBinderByName(IUser.class));
        // Only the user ids are kept, so each resent request carries just the id, and any other
        // fields set on the original ProfileRequest are not sent.
        if (sProfileReqCache == null || sProfileReqCache.isEmpty()) {
            return userProxy;
        }
        Set<String> uids = sProfileReqCache.keySet();
        // Cached listener lists stay in place, so the single response per id reaches all of them
        // through ProfileRequestListener.
        for (String uid : uids) {
            ProfileRequest request = new ProfileRequest();
            request.setUserid(uid);
            showProfileDirectly(userProxy, request);
        }
        return userProxy;
    }

    private class ProfileRequestListener extends IRequestListener.Stub {

        private final String mUID;

        public ProfileRequestListener(String uid) {
            mUID = uid;
        }

        @Override
        public void onComplete(Bundle data) throws RemoteException {
            ProfileResp resp = new EntityWrapper(data).toEntity(ProfileResp.class);
            // The entry is removed before notifying, so a listener that calls showProfile again
            // for this id starts a new request instead of being treated as a repeat.
            List<RequestListener<ProfileResp>> list = sProfileReqCache.remove(mUID);
            if (list != null) {
                for (RequestListener<ProfileResp> listener : list) {
                    if (listener != null)
                        listener.onComplete(resp);
                }

            }
            // These change notifications go out even when no list was pending, so observers of the
            // three Sessions URIs reload after every profile response.
            ContentResolver cr = getContext().getContentResolver();
            cr.notifyChange(Sessions.Directory.CONTENT_URI, null);
            cr.notifyChange(Sessions.Chats.CONTENT_URI, null);
            cr.notifyChange(Sessions.Members.CONTENT_URI, null);
        }

        @Override
        public void onException(int error, String desc) throws RemoteException {
            // An error also clears the entry, so the next showProfile for this id sends a fresh
            // request.
            List<RequestListener<ProfileResp>> list = sProfileReqCache.remove(mUID);
            if (list == null)
                return;
            for (RequestListener<ProfileResp> listener : list) {
                if (listener != null)
                    listener.onException(error, desc);
            }
        }

    }

}
