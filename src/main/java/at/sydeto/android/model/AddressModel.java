/*
 * Read-only view of an address: PLZ, city, street, coordinates as ints scaled by 1E6, accuracy,
 * radius, and the area and VKat ids.
 */
package at.sydeto.android.model;

import java.io.Serializable;

public interface AddressModel extends Serializable {
	
	public String getPLZ();

	public String getCity();

	public String getStreet();

	public int getLatE6();

	public int getLonE6();

	public Float getAccuracy();

	public Long getRadius();
	
	public Long getAreaId();
	
	public Integer getVKatId();
	
}
