package cc.tg.jjchat.service.interfaces;

import cc.tg.jjchat.model.mud.MUDCreateRequest;
import cc.tg.jjchat.model.mud.MUDGroupRequest;
import cc.tg.jjchat.model.mud.MUDInfoRequest;
import cc.tg.jjchat.model.mud.MUDListMessagesRequest;
import cc.tg.jjchat.model.mud.MUDPraiseRequest;
import cc.tg.jjchat.model.mud.MUDRequest;
import cc.tg.jjchat.model.mud.MUDReviseRequest;
import cc.tg.jjchat.model.mud.MUDSendRequest;
import cc.tg.jjchat.model.mud.MUDTagListRequest;
import cc.tg.jjchat.model.mud.MUDTagUseUpdRequest;
import cc.tg.jjchat.service.interfaces.IRequestListener;

/**
 * Chat rooms (private and group): create, join, messages, likes, members, and the tag lists.
 */
interface IMud {
    void create(in MUDCreateRequest request, IRequestListener listener);
    void join(in MUDRequest request, IRequestListener listener);
    void joinGroup(in MUDGroupRequest request, IRequestListener listener);
    void praise(in MUDPraiseRequest request, IRequestListener listener);
    void send(in MUDSendRequest request, IRequestListener listener);
    void revise(in MUDReviseRequest request, IRequestListener listener);
    void listMessages(in MUDListMessagesRequest request, IRequestListener listener);
    void exit(in MUDRequest request, IRequestListener listener);
    void list(IRequestListener listener);
    void getInfo(in MUDInfoRequest request, IRequestListener listener);
    void listTag(in MUDTagListRequest request, IRequestListener listener);
    void tagUseUpd(in MUDTagUseUpdRequest request, IRequestListener listener);
}
