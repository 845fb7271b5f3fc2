package cc.tg.jjchat.model.mud;

parcelable MUDCreateRequest;
