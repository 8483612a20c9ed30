/*
 * Read-only view of an agent: company, logo URL, address and phone, the Ma contact person's names,
 * phone and image URL, and the Maid and ObjId ids.
 */
package at.sydeto.android.model;

import java.io.Serializable;

public interface AgentModel extends Serializable {

	public String getCompany();

	public String getLogo();

	public Long getMaid();

	public Long getObjId();

	public String getCity();

	public String getPLZ();

	public String getStreet();

	public String getPhone();

	public String getMaFirstName();

	public String getMaLastName();

	public String getMaPhone();
	
	public String getMaImageUrl();
	
}
