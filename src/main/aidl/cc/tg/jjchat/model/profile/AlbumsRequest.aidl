package cc.tg.jjchat.model.profile;

parcelable AlbumsRequest;
