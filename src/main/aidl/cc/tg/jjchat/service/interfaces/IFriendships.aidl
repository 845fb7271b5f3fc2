package cc.tg.jjchat.service.interfaces;

import cc.tg.jjchat.model.friendship.FollowRequest;
import cc.tg.jjchat.model.friendship.FriendshipsRequest;
import cc.tg.jjchat.model.friendship.UnfollowRequest;
import cc.tg.jjchat.service.interfaces.IRequestListener;

/**
 * Follow, unfollow, and the lists of follows, fans and friends.
 */
interface IFriendships {
    void create(in FollowRequest request, IRequestListener cb);
    void destroy(in UnfollowRequest request, IRequestListener cb);
    void showFollows(in FriendshipsRequest request, IRequestListener cb);
    void showFans(in FriendshipsRequest request, IRequestListener cb);
    void showFriends(in FriendshipsRequest request, IRequestListener cb);
}
