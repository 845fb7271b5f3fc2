package cc.tg.jjchat.net;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.BaseResponse;

/**
 * 推送 Client.
 *
 */
public interface PushClient {
	/**
	 * 异步请求.
	 * 
	 * @param pattern 请求对应的 route
	 * @param request 请求体
	 * @param l 请求回调
	 * @param clazz 请求回应的 class type
	 * @return 返回当前请求的状态信息
	 */
	<R extends BaseEntity, S extends BaseResponse> int 
			request(Object pattern, R request, RequestListener<S> l, Class<S> clazz);
	
	/**
	 * 注册一个事件，一旦事件发生，注册的方法被回调
	 * 
	 * @param pattern
	 * @param l
	 * @param clazz
	 */
	<E extends BaseEntity> void registerEvent(Object pattern, EventListener<E> l, Class<E> clazz);
	
	<E extends BaseEntity> void unregisterEvent(Object pattern, EventListener<E> listener);
	
	void unregisterEvent(Object pattern);
	
	/**
	 * 关闭当前 client.
	 */
	void close();
}
