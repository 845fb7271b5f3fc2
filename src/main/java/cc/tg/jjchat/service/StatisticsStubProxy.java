/*
 * Exposes the IStatistics binder; getOnlineUserCount is forwarded to
 * StatisticsAPI.getOnlinePopulation on the core service's push client, and the caller's listener
 * is wrapped in SimpleRequestListener.
 */
package cc.tg.jjchat.service;

import cc.tg.jjchat.net.push.StatisticsAPI;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IStatistics;

class StatisticsStubProxy extends BinderProxy<IStatistics.Stub> {

	public StatisticsStubProxy(CoreService service) {
		super(service);
	}
	
	private StatisticsAPI createAPI() {
		return new StatisticsAPI(getService().getPushClient());
	}
	
	@Override
	public IStatistics.Stub createBinder() {
		return new StatisticsStub();
	}

	@Override
	public void release() {
	}

	class StatisticsStub extends IStatistics.Stub {

		@Override
		public void getOnlineUserCount(IRequestListener listener) {
			StatisticsAPI api = createAPI();
			api.getOnlinePopulation(new SimpleRequestListener<>(listener));
		}
		
	}
}
