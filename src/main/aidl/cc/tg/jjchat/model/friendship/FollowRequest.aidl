package cc.tg.jjchat.model.friendship;

parcelable FollowRequest;
