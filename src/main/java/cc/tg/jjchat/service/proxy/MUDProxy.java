/*
 * Client-side wrapper for the IMud Binder interface that forwards each MUD request to the remote
 * service once it is connected. Every public method takes the same path: it reads the interface
 * stored by AbstractInterfaceProxy and, if that is present, wraps the caller's RequestListener in
 * a RequestListenerAdapter bound to the expected response class before calling the matching IMud
 * method. Responses arrive later through the adapter, which builds the typed response from the
 * returned Bundle. Callers must call setup and wait for connection first; requests made before
 * then, or after disconnection, are dropped without any callback.
 */
package cc.tg.jjchat.service.proxy;

import android.content.Context;
import android.os.RemoteException;

import cc.tg.jjchat.model.mud.MUDCreateRequest;
import cc.tg.jjchat.model.mud.MUDExitResp;
import cc.tg.jjchat.model.mud.MUDGroupRequest;
import cc.tg.jjchat.model.mud.MUDInfoRequest;
import cc.tg.jjchat.model.mud.MUDInfoResp;
import cc.tg.jjchat.model.mud.MUDListMessagesRequest;
import cc.tg.jjchat.model.mud.MUDListMessagesResp;
import cc.tg.jjchat.model.mud.MUDListResp;
import cc.tg.jjchat.model.mud.MUDPraiseRequest;
import cc.tg.jjchat.model.mud.MUDPraiseResp;
import cc.tg.jjchat.model.mud.MUDRequest;
import cc.tg.jjchat.model.mud.MUDResp;
import cc.tg.jjchat.model.mud.MUDReviseRequest;
import cc.tg.jjchat.model.mud.MUDReviseResp;
import cc.tg.jjchat.model.mud.MUDSendRequest;
import cc.tg.jjchat.model.mud.MUDSendResp;
import cc.tg.jjchat.model.mud.MUDTagListRequest;
import cc.tg.jjchat.model.mud.MUDTagListResp;
import cc.tg.jjchat.model.mud.MUDTagUseUpdRequest;
import cc.tg.jjchat.model.mud.MUDTagUseUpdResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.IMud;

public class MUDProxy extends AbstractInterfaceProxy<IMud> {

    public MUDProxy(Context context) {
        super(context);
    }

    public MUDProxy(Context context, ServiceBindHelper.Callback cb) {
        super(context, cb);
    }

    /**
     * 创建一个新的MUD社区
     */
    public void create(MUDCreateRequest request, RequestListener<MUDResp> l) {
        // The IMud call can throw RemoteException, for example when the remote process has died;
        // the exception is only printed, and the listener then receives nothing.
        try {
            IMud proxy = getInterface();
            // A null interface means setup was not called or the service is not connected yet; the
            // request is discarded rather than queued, unlike profile requests in UserProxy.
            if (proxy != null) {
                // MUDResp.class tells the adapter which type to build from the response Bundle, so
                // it must match the listener's type parameter.
                proxy.create(request, new RequestListenerAdapter<MUDResp>(l, MUDResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过MUD ID，申请加入一个MUD社区
     */
    public void join(MUDRequest request, RequestListener<MUDResp> l) {
        try {
            IMud proxy = getInterface();
            if (proxy != null) {
                // join shares create's response type, so the adapter is again bound to MUDResp.
                proxy.join(request, new RequestListenerAdapter<MUDResp>(l, MUDResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加群中的用户进入MUD组
     */
    public void joinGroup(MUDGroupRequest request, RequestListener<MUDResp> l) {
        try {
            IMud proxy = getInterface();
            if (proxy != null) {
                proxy.joinGroup(request, new RequestListenerAdapter<MUDResp>(l, MUDResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对MUD点赞
     */
    public void praise(MUDPraiseRequest request, RequestListener<MUDPraiseResp> l) {
        try {
            IMud proxy = getInterface();
            if (proxy != null) {
                // praise has its own response type; passing a class that differs from the
                // listener's generic type would hand the listener an entity of the wrong type.
                proxy.praise(request, new RequestListenerAdapter<MUDPraiseResp>(l, MUDPraiseResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向MUD中发送一条信息
     */
    public void send(MUDSendRequest request, RequestListener<MUDSendResp> l) {
        try {
            IMud proxy = getInterface();
            if (proxy != null) {
                proxy.send(request, new RequestListenerAdapter<MUDSendResp>(l, MUDSendResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改MUD信息
     */
    public void revise(MUDReviseRequest request, RequestListener<MUDReviseResp> l) {
        try {
            IMud proxy = getInterface();
            if (proxy != null) {
                proxy.revise(request, new RequestListenerAdapter<MUDReviseResp>(l, MUDReviseResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取MUD中的消息列表
     */
    public void listMessages(MUDListMessagesRequest request, RequestListener<MUDListMessagesResp> l) {
        try {
            IMud proxy = getInterface();
            if (proxy != null) {
                // The adapter is built fresh for each call, so every reply goes only to the
                // listener passed here.
                proxy.listMessages(request, new RequestListenerAdapter<MUDListMessagesResp>(l, MUDListMessagesResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出一个MUD社区
     */
    public void exit(MUDRequest request, RequestListener<MUDExitResp> l) {
        try {
            IMud proxy = getInterface();
            if (proxy != null) {
                // exit takes the same MUDRequest as join but expects MUDExitResp in return.
                proxy.exit(request, new RequestListenerAdapter<MUDExitResp>(l, MUDExitResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户加入的MUD列表
     */
    public void list(RequestListener<MUDListResp> l) {
        try {
            IMud proxy = getInterface();
            if (proxy != null) {
                // list sends no request object; the IMud call receives only the adapter.
                proxy.list(new RequestListenerAdapter<MUDListResp>(l, MUDListResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定MUD的信息
     */
    public void getInfo(MUDInfoRequest request, RequestListener<MUDInfoResp> l) {
        try {
            IMud proxy = getInterface();
            if (proxy != null) {
                // A null l is allowed, because the adapter skips the callback when its listener is
                // null.
                proxy.getInfo(request, new RequestListenerAdapter<MUDInfoResp>(l, MUDInfoResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取标签列表
     */
    public void listTag(MUDTagListRequest request, RequestListener<MUDTagListResp> l) {
        try {
            IMud proxy = getInterface();
            if (proxy != null) {
                proxy.listTag(request, new RequestListenerAdapter<MUDTagListResp>(l, MUDTagListResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新标签的使用次数
     */
    public void tagUseUpd(MUDTagUseUpdRequest request, RequestListener<MUDTagUseUpdResp> l) {
        try {
            IMud proxy = getInterface();
            if (proxy != null) {
                // Like every method here, a failed or skipped call gives the caller no error
                // callback, so the listener cannot tell "not connected" from "no reply yet".
                proxy.tagUseUpd(request, new RequestListenerAdapter<MUDTagUseUpdResp>(l, MUDTagUseUpdResp.class));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected IMud createInterface(ServiceBindHelper service)
            throws RemoteException {
        // The binder is looked up through the helper by the IMud class and converted with
        // IMud.Stub.asInterface; the result becomes what getInterface returns to the methods
        // above.
        return IMud.Stub.asInterface(service.findBinderByName(IMud.class));
    }
}
