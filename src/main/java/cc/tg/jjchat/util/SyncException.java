/*
 * Checked exception carrying an optional message, with no cause or extra fields.
 */
package cc.tg.jjchat.util;

public class SyncException extends Exception {

	private static final long serialVersionUID = 1627603942731661263L;

	public SyncException() {
		super();
	}

	public SyncException(String message) {
		super(message);
	}
}
