package cc.tg.jjchat.net;

/**
 * Listener for push event.
 */
public interface EventListener<T> extends java.util.EventListener
{
	/**
	 * Emit this method when user receive a push message.
	 * 
	 * @param event
	 *            Push message.
	 */
	void receiveData(PushEvent<T> event);
}
