/*
 * Serves the friendships binder by sending follow, unfollow and list requests over the push client
 * and mirroring successful results into local friendship storage through FriendshipsUtils. Each
 * reply listener extends SimpleRequestListener and does its local write before calling super, so
 * the remote callback fires only after the store has been updated. The three list calls share one
 * path that sets the request type from a source number. For the friends list, that path also marks
 * every returned fellow with other set to 1 before storing it.
 */
package cc.tg.jjchat.service;

import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.friendship.FellowInfo;
import cc.tg.jjchat.model.friendship.FollowRequest;
import cc.tg.jjchat.model.friendship.FollowResp;
import cc.tg.jjchat.model.friendship.FriendshipsRequest;
import cc.tg.jjchat.model.friendship.FriendshipsResp;
import cc.tg.jjchat.model.friendship.UnfollowRequest;
import cc.tg.jjchat.model.friendship.UnfollowResp;
import cc.tg.jjchat.net.push.FriendshipsAPI;
import cc.tg.jjchat.provider.FriendshipsUtils;
import cc.tg.jjchat.service.interfaces.IFriendships;
import cc.tg.jjchat.service.interfaces.IRequestListener;

import java.util.List;

class FriendshipsStubProxy extends BinderProxy<IFriendships.Stub> {

    public FriendshipsStubProxy(CoreService service) {
        super(service);
    }

    @Override
    public IFriendships.Stub createBinder() {
        return new FriendshipsStub();
    }

    @Override
    public void release() {

    }

    class FriendshipsStub extends IFriendships.Stub {

        @Override
        public void create(FollowRequest request, IRequestListener cb) {
            // The user id is read before sending so the anonymous listener can still use it when
            // the reply arrives.
            final String uid = request.getUserid();
            FriendshipsAPI api = createAPI();
            api.create(request, new SimpleRequestListener<FollowResp>(cb) {
                @Override
                public void onComplete(FollowResp resp) {
                    // Integer.valueOf(200).equals avoids unboxing, so a null code counts as not
                    // successful instead of throwing.
                    if(Integer.valueOf(200).equals(resp.getCode())) {
                        createFriendship(uid);
                    }
                    super.onComplete(resp);
                }
                @Override
                public void onException(int errorCode, String desc) {
                    // The record is written even though the caller still receives this as an
                    // error, keeping local storage in step with the server.
                    if(errorCode == 201) {
                        // user has been added when 201
                        createFriendship(uid);
                    }
                    super.onException(errorCode, desc);
                }
                private void createFriendship(String uid) {
                    FriendshipsUtils.create(getService(), uid, null, null, 0);
                }
            });
        }

        @Override
        public void destroy(UnfollowRequest request, IRequestListener cb) {
            final String uid = request.getUserid();
            FriendshipsAPI api = createAPI();
            api.destroy(request, new SimpleRequestListener<UnfollowResp>(cb) {
                @Override
                public void onComplete(UnfollowResp resp) {
                    if(Integer.valueOf(200).equals(resp.getCode())) {
                        // Only a 200 reply removes the local record; any other code leaves it in
                        // place and is passed on unchanged.
                        FriendshipsUtils.destroy(getService(), uid, 0);
                    }
                    super.onComplete(resp);
                }
            });
        }

        @Override
        public void showFollows(FriendshipsRequest request, IRequestListener cb) {
            // Follows and fans keep each fellow's other flag as the server returned it; only the
            // friends list forces it.
            show(request, false, 0, cb);
        }

        @Override
        public void showFans(FriendshipsRequest request, IRequestListener cb) {
            show(request, false, 1, cb);
        }

        @Override
        public void showFriends(FriendshipsRequest request, IRequestListener cb) {
            show(request, true, 2, cb);
        }

        /**
         * source is used twice: it offsets the request type and tags the stored rows in
         * updateFriendship. For example, showFans passes 1, giving TYPE_SHOW_FOLLOWS + 1 as the
         * type and 1 as the storage source.
         */
        private void show(final FriendshipsRequest request, final boolean treatAsFriend, final int source, IRequestListener cb) {
            final String currentUser = LocalUserUtils.getDefaultUID(getService());
            FriendshipsAPI api = createAPI();
            // Sources 0, 1 and 2 are the list types follows, fans and friends.
            request.setType(FriendshipsRequest.TYPE_SHOW_FOLLOWS + source);
            api.show(request, new SimpleRequestListener<FriendshipsResp>(cb) {
                @Override
                public void onComplete(FriendshipsResp resp) {
                    processShowFriendshipsReceipt(currentUser, resp, treatAsFriend, source);
                    super.onComplete(resp);
                }
            });
        }

        /**
         * A non-200 reply or a null data list leaves local storage untouched; otherwise each
         * fellow is written one at a time.
         */
        private void processShowFriendshipsReceipt(String uid, FriendshipsResp resp, boolean treatAsFriend, int source) {
            if(Integer.valueOf(200).equals(resp.getCode())) {
                List<FellowInfo> dataList = resp.getData();
                if(dataList != null) {
                    for (FellowInfo fellow : dataList) {
                        if(treatAsFriend) {
                            // Friends are stored with other set to 1 before the row is written.
                            fellow.setOther(1);
                        }
                        FriendshipsUtils.updateFriendship(getService(), fellow, source);
                    }
                }
            }
        }
    }

    /**
     * Declared on the outer class; the inner stub reaches it as a member and gets a fresh API
     * bound to the current push client on each call.
     */
    private FriendshipsAPI createAPI() {
        return new FriendshipsAPI(getService().getPushClient());
    }
}
