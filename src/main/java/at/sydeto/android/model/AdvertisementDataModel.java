/*
 * Adds an ObjectStatus and a contact person's salutation, names and telephone to the estate data
 * model.
 */
package at.sydeto.android.model;

public interface AdvertisementDataModel extends EstateDataModel {
	public static enum ObjectStatus {
		OK, INV, OFF
	}

	public ObjectStatus getObjectStatus();

	public String getContactFirstName();

	public String getContactLastName();

	public String getContactTelephone();

	public String getContactSalutation();
}
