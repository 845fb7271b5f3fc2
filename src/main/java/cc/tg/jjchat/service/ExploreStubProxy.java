/*
 * Serves the world-explore binder. Each call builds a fresh WorldExploreAPI on the service's
 * current push client. It sends the request with the caller's listener wrapped in a
 * SimpleRequestListener, so replies go straight back to the remote caller and no local state is
 * kept.
 */
package cc.tg.jjchat.service;

import cc.tg.jjchat.model.world.DefriendRequest;
import cc.tg.jjchat.model.world.ExploreRequest;
import cc.tg.jjchat.model.world.SayHiRequest;
import cc.tg.jjchat.net.push.WorldExploreAPI;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IWorldExplore;

class ExploreStubProxy extends BinderProxy<IWorldExplore.Stub> {

    public ExploreStubProxy(CoreService service) {
        super(service);
    }

    @Override
    public IWorldExplore.Stub createBinder() {
        return new WorldExploreStub();
    }

    @Override
    public void release() {

    }

    class WorldExploreStub extends IWorldExplore.Stub {

        public void destroy() {

        }

        @Override
        public void startDiscovery(ExploreRequest request, IRequestListener cb) {
            WorldExploreAPI api = createAPI();
            api.startDiscovery(request, new SimpleRequestListener<>(cb));
        }

        @Override
        public void sayHi(String userid, IRequestListener cb) {
            // sayHi and defriend receive only a user id, so the request object is built here
            // before it is sent.
            SayHiRequest hiRequest = new SayHiRequest();
            hiRequest.setUserid(userid);
            WorldExploreAPI api = createAPI();
            api.sayHi(hiRequest, new SimpleRequestListener<>(cb));
        }

        @Override
        public void defriend(String userToAvoid, IRequestListener cb) {
            DefriendRequest defriendRequest = new DefriendRequest();
            defriendRequest.setUserid(userToAvoid);
            WorldExploreAPI api = createAPI();
            api.defriend(defriendRequest, new SimpleRequestListener<>(cb));
        }

        /**
         * A new API per call uses whatever push client the service returns at that moment, so a
         * replaced client takes effect without re-creating the stub.
         */
        private WorldExploreAPI createAPI() {
            return new WorldExploreAPI(getService().getPushClient());
        }
    }
}
