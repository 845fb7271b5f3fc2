package cc.tg.jjchat.service.interfaces;

import cc.tg.jjchat.model.world.ExploreRequest;
import cc.tg.jjchat.service.interfaces.IRequestListener;

/**
 * Finds people by area (a null request explores anywhere), greets one, or avoids one.
 */
interface IWorldExplore {
    void startDiscovery(in ExploreRequest request, IRequestListener cb);
    void sayHi(String userid, IRequestListener cb);
    void defriend(String userToAvoid, IRequestListener cb);
}
