/*
 * Builds an agent value object from a Gson-parsed Makler and serves it through the AgentModel
 * getters. fromGsonMakler passes each field through the setters. Company, street and the Ma names
 * therefore lose HTML markup and entities, and the logo and Ma image URL get
 * SydetoHttpClientManager.sImageUrlPrefix put in front.
 */
package at.sydeto.android.model;

import android.text.Html;

import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.model.gson.Makler;

public class AgentImpl implements AgentModel {

	private static final long serialVersionUID = 5609841097009092695L;

	public static final String COMPANY = "firma";
	public static final String LOGO = "logo";
	public static final String MAID = "maid";
	public static final String OBJID = "objid";
	public static final String CITY = "ort";
	public static final String PLZ = "plz";
	public static final String STREET = "strasse";
	public static final String PHONE = "telefon";
	public static final String MA_FIRSTNAME = "ma_vorname";
	public static final String MA_LASTNAME = "ma_nachname";
	public static final String MA_PHONE = "ma_telefon";
	public static final String MA_IMAGEURL = "ma_imageurl";

	private String mCompany;
	private String mLogo;
	/**
	 * Boxed, so these ids stay null when the Makler getters return null.
	 */
	private Long mMaid;
	private Long mObjId;
	private String mCity;
	private String mPLZ;
	private String mStreet;
	private String mPhone;
	private String mMaFirstName;
	private String mMaLastName;
	private String mMaPhone;
	private String mMaImageUrl;

	public static AgentModel fromGsonMakler(Makler makler) {
		AgentImpl agent = new AgentImpl();
		
		agent.setCompany(makler.getFirma());
		// image url base
		agent.setLogo(SydetoHttpClientManager.sImageUrlPrefix + makler.getLogo());
		agent.setMaid(makler.getMaid());
		agent.setObjId(makler.getObjid());
		agent.setCity(makler.getOrt());
		agent.setStreet(makler.getStrasse());
		agent.setPLZ(makler.getPlz());
		agent.setPhone(makler.getTelefon());
		agent.setMaFirstName(makler.getMaVorname());
		agent.setMaLastName(makler.getMaNachname());
		agent.setMaPhone(makler.getMaTelefon());
		// image url base
		agent.setMaImageUrl(SydetoHttpClientManager.sImageUrlPrefix + makler.getMaImageurl());
		return agent;
	}
	
	@Override
	public String getCompany() {
		return mCompany;
	}

	public void setCompany(String company) {
		// A null company leaves the previous value unchanged. Entities are decoded, so "&amp;"
		// becomes "&".
		if (company != null) {
			// strip HTML markup and entities
			mCompany = Html.fromHtml(company).toString();
		}
	}

	@Override
	public String getLogo() {
		return mLogo;
	}

	public void setLogo(String logo) {
		// Stored unchanged, so callers must pass a complete URL, as fromGsonMakler does by adding
		// the prefix.
		mLogo = logo;
	}

	@Override
	public Long getMaid() {
		return mMaid;
	}

	public void setMaid(Long maid) {
		mMaid = maid;
	}

	@Override
	public Long getObjId() {
		return mObjId;
	}

	public void setObjId(Long objId) {
		mObjId = objId;
	}

	@Override
	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	@Override
	public String getPLZ() {
		return mPLZ;
	}

	public void setPLZ(String pLZ) {
		mPLZ = pLZ;
	}

	@Override
	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String street) {
		// As in setCompany, null is ignored and markup is stripped before storing.
		if (street != null) {
			mStreet = Html.fromHtml(street).toString();
		}
	}

	@Override
	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		// Phone numbers, city and PLZ are stored as given, with no HTML decoding, and null is
		// stored as null.
		mPhone = phone;
	}

	@Override
	public String getMaFirstName() {
		return mMaFirstName;
	}

	public void setMaFirstName(String maFirstName) {
		// Null leaves the previous first name; non-null text goes through Html.fromHtml, so tags
		// are dropped and entities decoded.
		if (maFirstName != null) {
			mMaFirstName = Html.fromHtml(maFirstName).toString();
		}
	}

	@Override
	public String getMaLastName() {
		return mMaLastName;
	}

	public void setMaLastName(String maLastName) {
		if (maLastName != null) {
			mMaLastName = Html.fromHtml(maLastName).toString();
		}
	}

	@Override
	public String getMaPhone() {
		return mMaPhone;
	}

	public void setMaPhone(String maPhone) {
		mMaPhone = maPhone;
	}
	public void setMaImageUrl(String url) {
		mMaImageUrl = url;
	}
	@Override
	public String getMaImageUrl() {
		return mMaImageUrl;
	}

}
