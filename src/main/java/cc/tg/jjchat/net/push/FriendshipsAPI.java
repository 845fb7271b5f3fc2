/*
 * Friendship calls: follow, unfollow, and three listings. All three listings use one request type
 * whose type field selects the server route. The show* helpers write the type into the caller's
 * request and then hand it to show.
 */
package cc.tg.jjchat.net.push;

import cc.tg.jjchat.model.friendship.FollowRequest;
import cc.tg.jjchat.model.friendship.FollowResp;
import cc.tg.jjchat.model.friendship.FriendshipsRequest;
import cc.tg.jjchat.model.friendship.FriendshipsResp;
import cc.tg.jjchat.model.friendship.UnfollowRequest;
import cc.tg.jjchat.model.friendship.UnfollowResp;
import cc.tg.jjchat.net.PushClient;
import cc.tg.jjchat.net.RequestListener;

public class FriendshipsAPI extends AbsPushAPI {

    public FriendshipsAPI(PushClient client) {
        super(client);
    }
    
    public void create(FollowRequest request, RequestListener<FollowResp> cb) {
        request("connector.friendsHandler.addfd", request, cb, FollowResp.class);
    }
    
    public void destroy(UnfollowRequest request, RequestListener<UnfollowResp> cb) {
        request("connector.friendsHandler.delfd", request, cb, UnfollowResp.class);
    }
    
    public void showFollows(FriendshipsRequest request, RequestListener<FriendshipsResp> cb) {
        // This overwrites any type already set on the caller's request object.
        request.setType(FriendshipsRequest.TYPE_SHOW_FOLLOWS);
        show(request, cb);
    }
    
    public void showFans(FriendshipsRequest request, RequestListener<FriendshipsResp> cb) {
        request.setType(FriendshipsRequest.TYPE_SHOW_FANS);
        show(request, cb);
    }
    
    public void showFriends(FriendshipsRequest request, RequestListener<FriendshipsResp> cb) {
        request.setType(FriendshipsRequest.TYPE_SHOW_FRIENDS);
        show(request, cb);
    }
    
    /**
     * Maps the request type to a route; for example, TYPE_SHOW_FANS selects
     * "connector.friendsHandler.helike". The same FriendshipsResp class parses all three replies.
     */
    public void show(FriendshipsRequest request, RequestListener<FriendshipsResp> cb) {
        String route = null;
        switch(request.getType()) {
        case FriendshipsRequest.TYPE_SHOW_FOLLOWS:
            route = "connector.friendsHandler.melike";
            break;
        case FriendshipsRequest.TYPE_SHOW_FANS:
            route = "connector.friendsHandler.helike";
            break;
        case FriendshipsRequest.TYPE_SHOW_FRIENDS:
            route = "connector.friendsHandler.likes";
            break;
        default:
           // An unrecognised type throws here, before anything is sent, so the listener is never
           // called.
           throw new IllegalArgumentException();
        }
        request(route, request, cb, FriendshipsResp.class);
    }
}
