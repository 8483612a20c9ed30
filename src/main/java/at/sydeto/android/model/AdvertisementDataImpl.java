/*
 * Extends the estate data object with an object status and contact person fields, each set through
 * its own setter and read through the AdvertisementDataModel getters.
 */
package at.sydeto.android.model;

public class AdvertisementDataImpl extends EstateDataImpl implements AdvertisementDataModel {

	private static final long serialVersionUID = -4960820347968763027L;
	private ObjectStatus mObjectStatus;
	private String mContactFirstName, mContactLastName, mContactTelephone, mContactSalutation;
	
	
	@Override
	public ObjectStatus getObjectStatus() {
		return mObjectStatus;
	}

	/**
	 * The text must match an ObjectStatus constant exactly (OK, INV or OFF). Enum.valueOf throws
	 * IllegalArgumentException for any other text and NullPointerException for null, leaving the
	 * old status in place.
	 */
	public void setObjectStatus(String objStatusString) {
		mObjectStatus = ObjectStatus.valueOf(objStatusString);
	}

	@Override
	public synchronized EstateDataImpl intern() {
		return null;
	}

	
	@Override
	public String getContactFirstName() {
		return mContactFirstName;
	}

	
	@Override
	public String getContactLastName() {
		return mContactLastName;
	}

	
	@Override
	public String getContactTelephone() {
		return mContactTelephone;
	}

	
	@Override
	public String getContactSalutation() {
		return mContactSalutation;
	}

	public void setContactFirstName(String contactFirstName) {
		mContactFirstName = contactFirstName;
	}

	public void setContactLastName(String contactLastName) {
		mContactLastName = contactLastName;
	}

	public void setContactTelephone(String contactTelephone) {
		mContactTelephone = contactTelephone;
	}

	public void setContactSalutation(String contactSalutation) {
		mContactSalutation = contactSalutation;
	}

	/**
	 * Formats the status and the four contact fields as name=value pairs inside brackets.
	 */
	@Override
	public String toString() {
		super.toString();
		return "AdvertisementDataImpl [mObjectStatus=" + mObjectStatus + ", mContactFirstName=" + mContactFirstName + ", mContactLastName=" + mContactLastName + ", mContactTelephone=" + mContactTelephone
				+ ", mContactSalutation=" + mContactSalutation + "]";
	}
}
