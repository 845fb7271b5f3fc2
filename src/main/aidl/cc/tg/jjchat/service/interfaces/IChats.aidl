package cc.tg.jjchat.service.interfaces;

import cc.tg.jjchat.model.chat.HistoryAddRequest;
import cc.tg.jjchat.model.chat.SendRequest;
import cc.tg.jjchat.service.interfaces.IRequestListener;

/**
 * Private chat messages and the session list kept on the server.
 */
interface IChats {
    void send(in SendRequest request, IRequestListener listener);
    void updateSessions(in HistoryAddRequest request, IRequestListener listener);
    void listSessions(IRequestListener listener);
    void clearSessions(IRequestListener listener);
}
