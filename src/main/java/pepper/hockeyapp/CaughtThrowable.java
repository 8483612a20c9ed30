/*
 * Keeps the handled throwable as this one's cause.
 */
package pepper.hockeyapp;

/**
 * Wraps a throwable the app caught and handled, so a report tells it apart from a crash.
 */
public class CaughtThrowable extends Throwable {

	private static final long serialVersionUID = 1L;

	public CaughtThrowable(Throwable caught) {
		// The message is 'caught: ' followed by the cause's toString.
		super("caught: " + caught, caught);
	}

}
