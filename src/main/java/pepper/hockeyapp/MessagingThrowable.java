/*
 * Has only a message and no cause; its stack trace shows where it was created.
 */
package pepper.hockeyapp;

/**
 * Carries a plain message into a report; no error happened.
 */
public class MessagingThrowable extends Throwable {

	private static final long serialVersionUID = 1L;

	public MessagingThrowable(String message) {
		super(message);
	}

}
