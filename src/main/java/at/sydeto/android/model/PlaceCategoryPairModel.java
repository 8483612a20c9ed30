package at.sydeto.android.model;

import java.io.Serializable;

/**
 * A pair of a place and a search category id.
 */
public interface PlaceCategoryPairModel extends Serializable {
	
	/**
	 * May be null when no postal code is known.
	 */
	public Integer getPLZ();
	public String getPlaceName();
	public int getCategoryId();
	/**
	 * postal code and place name as readable text
	 */
	public String toHumanString();
	
}
