/*
 * Exposes the IRandom binder; its only call, fate, is forwarded to a RandomAPI built on the core
 * service's push client, with the caller's listener wrapped in SimpleRequestListener.
 */
package cc.tg.jjchat.service;

import cc.tg.jjchat.net.push.RandomAPI;
import cc.tg.jjchat.service.interfaces.IRandom;
import cc.tg.jjchat.service.interfaces.IRequestListener;

class RandStubProxy extends BinderProxy<IRandom.Stub> {
	
	public RandStubProxy(CoreService service) {
		super(service);
	}

	@Override
	public IRandom.Stub createBinder() {
		return new RandomStub();
	}

	@Override
	public void release() {
	}

	private RandomAPI createAPI() {
		return new RandomAPI(getService().getPushClient());
	}
	
	class RandomStub extends IRandom.Stub {

		@Override
		public void fate(IRequestListener listener) {
			RandomAPI api = createAPI();
			api.fate(new SimpleRequestListener<>(listener));
		}
		
	}
}
