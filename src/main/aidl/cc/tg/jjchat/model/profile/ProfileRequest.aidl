package cc.tg.jjchat.model.profile;

parcelable ProfileRequest;
