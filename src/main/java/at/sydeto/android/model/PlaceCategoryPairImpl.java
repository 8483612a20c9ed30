/*
 * Immutable value pairing an optional PLZ and place name with a category id, with a text round
 * trip. toParseableString writes PLZ#name#id, leaving null fields blank, and parse reads that
 * back; parse also accepts commas. equals and hashCode compare all three fields, and parse wraps
 * any failure in FormatException.
 */
package at.sydeto.android.model;

import at.sydeto.android.util.Log;

public class PlaceCategoryPairImpl implements PlaceCategoryPairModel {

	private static final long serialVersionUID = -6601449825946923878L;
	
	private final Integer mPlz;
	private final String mPlaceName;
	private final int mCategoryId;
	
	public static PlaceCategoryPairModel fromSydetoSuggestedPlace(SydetoSuggestedPlace sug) {
		Integer plz = null;
		// A null or empty PLZ becomes null; non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		if (sug.getPlz() != null && sug.getPlz().length() > 0)
			plz = Integer.valueOf(sug.getPlz());
		
		return new PlaceCategoryPairImpl(plz, sug.getOrt(), Integer.valueOf(sug.getId()));
	}
	
	
	public PlaceCategoryPairImpl(Integer plz, String placeName, int categoryId) {
		mPlz = plz;
		mPlaceName = placeName;
		mCategoryId = categoryId;
	}
	
	
	@Override
	public Integer getPLZ() {
		return mPlz;
	}
	
	@Override
	public String getPlaceName() {
		return mPlaceName;
	}
	
	@Override
	public int getCategoryId() {
		return mCategoryId;
	}
	
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		// A PLZ of 0 or below is left out. (1010, "Wien") gives "1010 Wien", (null, "Wien") gives
		// "Wien", and (1010, null) gives "1010".
		if (mPlz != null && mPlz.intValue() > 0)
			s.append(mPlz);
		if (s.length() > 0 && mPlaceName != null && mPlaceName.length() > 0)
			s.append(" ");
		if (mPlaceName != null && mPlaceName.length() > 0)
			s.append(mPlaceName);
		return s.toString();
	}
	

	public static PlaceCategoryPairImpl parse(String s) {
		try {
			String[] splits;
			
			// accepts '#' as separator, falls back to ','
			if (s.contains("#")) {
				// The -1 limit keeps empty fields, so "1010##5" gives three parts with an empty
				// name, and a trailing separator still counts as a field.
				splits = s.split("#", -1);
			} else {
				splits = s.split(",", -1);
			}
			// Exactly three parts are required, so "1010#Wien" fails here, as does a name that
			// contains the separator.
			if (splits.length != 3) {
				Log.d(null, "no three splits in \"" + s + "\"");
				throw new IndexOutOfBoundsException("expect exactly 3 splits");
			}
			
			Integer plz;
			// A blank or non-numeric PLZ becomes null instead of failing, which matches
			// toParseableString writing nothing for a null PLZ.
			try {
				plz = Integer.parseInt(splits[0]);
			} catch (Exception exPlz) {
				plz = null;
			}
			
			String placeName = splits[1];
			// An empty name becomes null, so parsing "##5" gives a pair equal to (null, null, 5).
			if (placeName.length() <= 0)
				placeName = null;
			
			// The category id is mandatory: non-numeric or empty text throws and ends in
			// FormatException.
			int categoryId = Integer.parseInt(splits[2]);
			
			return new PlaceCategoryPairImpl(plz, placeName, categoryId);
		} catch (Exception ex) {
			Log.d(null, ex);
			throw new FormatException(ex);
		}
	}
	

	/**
	 * Inverse of parse: (1010, "Wien", 5) encodes to "1010#Wien#5", and (null, null, 5) to "##5".
	 * The place name must not contain '#', or parse finds more than three parts.
	 */
	public static String toParseableString(final PlaceCategoryPairModel pcpm) {
		StringBuilder encoded = new StringBuilder();
		if (pcpm.getPLZ() != null)
			encoded.append(pcpm.getPLZ());
		encoded.append("#");
		if (pcpm.getPlaceName() != null)
			encoded.append(pcpm.getPlaceName());
		encoded.append("#");
		encoded.append(pcpm.getCategoryId());
		return encoded.toString();
	}


	/**
	 * Uses the same three fields as equals, so equal pairs always get equal hash codes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mCategoryId;
		result = prime * result
				+ ((mPlaceName == null) ? 0 : mPlaceName.hashCode());
		result = prime * result + ((mPlz == null) ? 0 : mPlz.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means an instance of a subclass never equals a PlaceCategoryPairImpl.
		if (getClass() != obj.getClass())
			return false;
		PlaceCategoryPairImpl other = (PlaceCategoryPairImpl) obj;
		if (mCategoryId != other.mCategoryId)
			return false;
		if (mPlaceName == null) {
			if (other.mPlaceName != null)
				return false;
		} else if (!mPlaceName.equals(other.mPlaceName))
			return false;
		if (mPlz == null) {
			if (other.mPlz != null)
				return false;
		} else if (!mPlz.equals(other.mPlz))
			return false;
		return true;
	}


	public static class FormatException extends RuntimeException {
		private static final long serialVersionUID = -7736338554384388800L;
		public FormatException(Throwable cause) {
			super(cause);
		}
	}
	
	/**
	 * Produces exactly the same text as toString.
	 */
	@Override
	public String toHumanString() {
		StringBuilder s = new StringBuilder();
		if (mPlz != null && mPlz.intValue() > 0)
			s.append(mPlz);
		if (s.length() > 0 && mPlaceName != null && mPlaceName.length() > 0)
			s.append(" ");
		if (mPlaceName != null && mPlaceName.length() > 0)
			s.append(mPlaceName);
		return s.toString();
	}
}
