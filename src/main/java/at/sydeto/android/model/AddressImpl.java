/*
 * Builds an address value object from a Gson-parsed Adresse and serves it through the AddressModel
 * getters. fromGsonAddresse copies every field through the setters, so the setters' rules also
 * apply during conversion. Street text loses HTML markup, a null radius becomes 0, and coordinates
 * are stored as ints scaled by 1E6.
 */
package at.sydeto.android.model;

import android.text.Html;

import at.sydeto.android.model.gson.Adresse;

public class AddressImpl implements AddressModel {
	private static final long serialVersionUID = 8854723661065870373L;
	private String mPlz, mCity, mStreet;
	private int mLatE6, mLonE6;
	private Float mAccuracy;
	/**
	 * Starts at 0, and setRadius turns null into 0, so getRadius never returns null.
	 */
	private Long mRadius = Long.valueOf(0);
	private Long mAreaId;
	private Integer mVKatId;
	
	public static AddressModel fromGsonAddresse(Adresse gsonAdresse) {
		AddressImpl address = new AddressImpl();
		address.setPLZ(gsonAdresse.getPlz());
		address.setCity(gsonAdresse.getOrt());
		address.setStreet(gsonAdresse.getStrasse());
		// Coordinates are set only when both are present; otherwise both stay 0. For example, lat
		// 48.2 becomes (int)(48.2f * 1E6), about 48200000, because the cast truncates toward zero.
		if (gsonAdresse.getLat() != null && gsonAdresse.getLong() != null) {
			address.setLatE6((int) (gsonAdresse.getLat().floatValue() * 1E6)); // multiply by 1E6
			address.setLonE6((int) (gsonAdresse.getLong().floatValue() * 1E6)); // multiply by 1E6
		}
		address.setAccuracy(gsonAdresse.getAccuracy());
		address.setRadius(gsonAdresse.getRadius());
		address.setVKatId(gsonAdresse.getGeodataid());
		// Guarded because longValue on a null Integer would throw NullPointerException; without a
		// geodata id the area id stays null.
		if (gsonAdresse.getGeodataid() != null) {
			// currently, the areaid is the same as vkat id
			address.setAreaId(gsonAdresse.getGeodataid().longValue());
		}
		return address;
	}
	
	@Override
	public String getPLZ() {
		return mPlz;
	}
	public void setPLZ(String pLZ) {
		mPlz = pLZ;
	}
	@Override
	public String getCity() {
		return mCity;
	}
	public void setCity(String city) {
		mCity = city;
	}
	@Override
	public String getStreet() {
		return mStreet;
	}
	public void setStreet(String street) {
		// A null street leaves the previous value in place, so on a fresh object it stays null.
		if (street != null) {
			// strip HTML markup and entities
			mStreet = Html.fromHtml(street).toString();
		}
	}
	@Override
	public int getLatE6() {
		return mLatE6;
	}
	public void setLatE6(int latE6) {
		mLatE6 = latE6;
	}
	@Override
	public int getLonE6() {
		return mLonE6;
	}
	public void setLonE6(int lonE6) {
		mLonE6 = lonE6;
	}
	@Override
	public Float getAccuracy() {
		return mAccuracy;
	}
	public void setAccuracy(Float accuracy) {
		mAccuracy = accuracy;
	}
	@Override
	public Long getRadius() {
		return mRadius;
	}
	public void setRadius(Long radius) {
		if (radius != null) {
			mRadius = radius;
		} else {
			mRadius = Long.valueOf(0);
		}
	}
	@Override
	public Long getAreaId() {
		return mAreaId;
	}

	public void setAreaId(Long areaid) {
		mAreaId = areaid;
	}

	@Override
	public Integer getVKatId() {
		return mVKatId;
	}

	public void setVKatId(Integer vkatid) {
		mVKatId = vkatid;
	}
}
