package cc.tg.jjchat.model.chat;

parcelable HistoryAddRequest;
