/*
 * Callbacks that receive the user's name, title and phone from a login reply.
 */
package at.sydeto.android.parser;

public interface LoginHandler extends ReturncodeHandler {
	public void setLastName(String lastName);
	public void setFirstName(String firstName);
	public void setTitle(String title);
	public void setPhoneNumber(String phoneNumber);
}
