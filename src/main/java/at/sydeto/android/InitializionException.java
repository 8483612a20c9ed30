/*
 * Unchecked exception, so init methods and singleton methods can throw it without declaring it in
 * a throws clause.
 */
package at.sydeto.android;

/**
 * Thrown by a singleton whose init is called twice, or whose methods are used before init.
 */
public class InitializionException extends RuntimeException {

	private static final long serialVersionUID = 3308415386526171870L;

	public InitializionException(String detailMessage) {
		super(detailMessage);
	}
}
