package cc.tg.jjchat.model.world;

parcelable ExploreRequest;
