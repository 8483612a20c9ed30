/*
 * Holds a set of property search filters, turns them into one query string of field:value and
 * field:[low TO high] terms joined by AND, and saves or restores them through SharedPreferences.
 * Setters and unset methods fill the nullable bounds, the flags and the location rectangle.
 * buildQueryString reads these fields and emits a term only for a filter that is set.
 * persistToPreferences writes a marker key plus one key per set field, named after the
 * PreferenceKey constants. loadFromPreferences reads those keys back and leaves a field at its
 * constructor value when its key is absent; equals and hashCode cover every filter field.
 */
package at.sydeto.android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import at.sydeto.android.util.Log;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Implements Serializable, and its nested LocationFilter does too, so the location rectangle
 * travels along when an instance is serialized.
 */
public class Query implements Serializable {

    /**
     * Each constant's name() is the literal preference key, so renaming a constant changes the key
     * on disk, and values stored under the old name are no longer read back; the order of the
     * constants does not matter.
     */
    private enum PreferenceKey {
        CATEGORIES, DATE_FILTER, IS_BUY_NOT_RENT, LOCATION_MOCK,
        LOCATION_LATITUDE_LOWER, LOCATION_LATITUDE_HIGHER, LOCATION_LONGITUDE_LOWER, LOCATION_LONGITUDE_HIGHER,
        MUSTBE_COMMISSION_FREE, MUSTBE_FURNISHED, MUSTHAVE_GARDEN, MUSTHAVE_PARKING, MUSTHAVE_TERRACE_OR_BALCONY,
        OBJECT_TYPE, PRICEBUY_LOWER, PRICEBUY_UPPER, PRICERENT_LOWER, PRICERENT_UPPER, ROOMS_LOWER, ROOMS_UPPER, SPACE_GENERAL_LOWER, SPACE_GENERAL_UPPER, SPACE_GROUND_LOWER, SPACE_GROUND_UPPER, SPACE_LIVING_LOWER, SPACE_LIVING_UPPER, SPACE_USE_LOWER, SPACE_USE_UPPER,
        // control parameter
        _QUERY_STORAGE, INSTANT_MOVE_IN, ONLY_WITH_IMAGES;
    }

    /**
     * The location is represented as a rectangle
     */
    public static class LocationFilter implements Serializable {
        /**
         * Changing this value makes earlier serialized LocationFilter instances fail to
         * deserialize.
         */
        private static final long serialVersionUID = 3163286214569090809L;
        /**
         * The bounds are final, so a rectangle never changes after construction; to move it, build
         * a new one and pass it to setLocationFilter.
         */
        public final double latitude_lower_bound;
        public final double longitude_lower_bound;

        public final double latitude_upper_bound;
        public final double longitude_upper_bound;

        /**
         * Takes both latitude bounds first and then both longitude bounds, which differs from the
         * order the fields are declared in; nothing here checks that a lower bound lies below its
         * upper bound.
         */
        public LocationFilter(double lat_low, double lat_high,
                              double lng_low, double lng_high) {
            super();
            this.latitude_lower_bound = lat_low;
            this.latitude_upper_bound = lat_high;

            this.longitude_lower_bound = lng_low;
            this.longitude_upper_bound = lng_high;
        }


        /**
         * Half-width of the default rectangle in degrees on each axis, so the centre constructor
         * spans 0.02 degrees of latitude and 0.02 of longitude.
         */
        private static final double LOCATION_DEVIATION_DEFAULT_LATITUDE = 0.01;
        private static final double LOCATION_DEVIATION_DEFAULT_LONGITUDE = 0.01;

        /**
         * Builds a square of plus and minus 0.01 degrees around a point; for centre (0.0, 0.0) the
         * bounds run from -0.01 to 0.01 on both axes.
         */
        public LocationFilter(double center_lat, double center_lng) {
            super();

            this.latitude_lower_bound = center_lat - LOCATION_DEVIATION_DEFAULT_LATITUDE;
            this.latitude_upper_bound = center_lat + LOCATION_DEVIATION_DEFAULT_LATITUDE;

            this.longitude_lower_bound = center_lng - LOCATION_DEVIATION_DEFAULT_LONGITUDE;
            this.longitude_upper_bound = center_lng + LOCATION_DEVIATION_DEFAULT_LONGITUDE;
        }

        /**
         * Folds each bound's 64-bit pattern into 32 bits by XORing its high and low halves, as
         * Double.hashCode does, and mixes the four with the multiplier 31, so rectangles that
         * equals accepts always hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            long temp;
            temp = Double.doubleToLongBits(latitude_lower_bound);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(latitude_upper_bound);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(longitude_lower_bound);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(longitude_upper_bound);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        /**
         * Compares bit patterns rather than using ==, so a NaN bound matches another NaN while 0.0
         * and -0.0 differ, which keeps it in line with hashCode. The getClass test makes a
         * MockLocationFilter unequal to a plain LocationFilter with the same bounds.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            LocationFilter other = (LocationFilter) obj;
            if (Double.doubleToLongBits(latitude_lower_bound) != Double
                    .doubleToLongBits(other.latitude_lower_bound))
                return false;
            if (Double.doubleToLongBits(latitude_upper_bound) != Double
                    .doubleToLongBits(other.latitude_upper_bound))
                return false;
            if (Double.doubleToLongBits(longitude_lower_bound) != Double
                    .doubleToLongBits(other.longitude_lower_bound))
                return false;
            if (Double.doubleToLongBits(longitude_upper_bound) != Double
                    .doubleToLongBits(other.longitude_upper_bound))
                return false;
            return true;
        }
    }

    /**
     * A rectangle of plus and minus 0.01 degrees around (0.0, 0.0). persistToPreferences stores
     * only a flag for it and loadFromPreferences rebuilds it from that flag, so its bounds are
     * never written out.
     */
    public static class MockLocationFilter extends LocationFilter {
        /**
         * Changing this value makes earlier serialized mock filters fail to deserialize.
         */
        private static final long serialVersionUID = -3446188328414623469L;

        public MockLocationFilter() {
            super(0.0, 0.0);
        }
    }

    /**
     * Changing this value makes earlier serialized Query instances fail to deserialize.
     */
    private static final long serialVersionUID = 5459594441115134965L;

    /**
     * Category ids that buildQueryString joins with OR; a null or empty array yields no category
     * term.
     */
    private int[] mCategories;
    /**
     * Epoch milliseconds; the query matches objects modified at or after this instant, and null
     * means no date term.
     */
    private Long mDateFilter;
    /**
     * Null means no location term; a MockLocationFilter is still emitted as an ordinary rectangle
     * by buildQueryString.
     */
    private LocationFilter mLocation;
    /**
     * Selects the kauf or miete term and which price pair counts. When true only the buy bounds
     * are emitted, when false only the rent bounds, though both pairs are persisted and compared
     * in equals.
     */
    private boolean mIsBuyNotRent;
    private EstateDataModel.ObjectType mObjectType;
    /**
     * Each bound pair below is nullable. A null side becomes * in the range, and when both sides
     * are null the term is left out.
     */
    private Integer mPriceBuyLowerBound;
    private Integer mPriceBuyUpperBound;
    private Integer mPriceRentLowerBound;
    private Integer mPriceRentUpperBound;
    /**
     * Room bounds are Float, so they print with a decimal point; for example, 3f appears as 3.0 in
     * the range.
     */
    private Float mRoomsLowerBound;
    private Float mRoomsUpperBound;
    private Integer mSpaceGeneralLowerBound;
    private Integer mSpaceGeneralUpperBound;
    private Integer mSpaceLivingLowerBound;
    private Integer mSpaceLivingUpperBound;
    private Integer mSpaceGroundLowerBound;
    private Integer mSpaceGroundUpperBound;
    private Integer mSpaceUseLowerBound;
    private Integer mSpaceUseUpperBound;
    private boolean mMustBeCommissionFree;
    private boolean mMustHaveParking;
    private boolean mMustBeFurnished;
    private boolean mMustHaveGarden;
    private boolean mInstantMoveIn;
    private boolean mMustHaveTerraceOrBalcony;
    private boolean mOnlyWithImages;

    /**
     * Sets every nullable filter to null and the flags to false through clear(). mIsBuyNotRent and
     * mOnlyWithImages keep Java's default false, so a fresh query builds just miete:1.
     */
    public Query() {
        clear();
    }

    /**
     * Appends the buy or rent term first, then one term per set filter in a fixed order:
     * categories, location, object type, price, use, ground, living and general area, rooms, the
     * flag terms, date and images. For example, buy mode with categories {3, 7} and a buy upper
     * bound of 500000 yields kauf:1 AND (KAT:3 OR KAT:7) AND kaufpreis:[* TO 500000].
     */
    public String buildQueryString(Context c) {
        final StringBuilder sb = new StringBuilder("");
        // first starts false and is never set true, so every term after the opening one gets an
        // AND prefix; because the kauf or miete term is always written, the string never starts
        // with AND.
        boolean first = false;

        if (mIsBuyNotRent) {
            sb.append("kauf:1");
        } else {
            sb.append("miete:1");
        }

        // The length test skips an empty array, so an empty category list adds no term instead of
        // adding empty parentheses.
        if (mCategories != null && mCategories.length > 0) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            // The parentheses keep the ORs between categories from binding with the surrounding
            // ANDs.
            sb.append("(");
            for (int i = 0; i < mCategories.length; ++i) {
                if (i > 0) {
                    sb.append(" OR ");
                }
                // Ids print as plain decimal integers; for {3, 7} the group reads (KAT:3 OR
                // KAT:7).
                sb.append("KAT:").append(mCategories[i]);
            }
            sb.append(")");
        }

        if (mLocation != null) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            // Emits one range for latitude and one for longitude, joined by AND. A
            // MockLocationFilter gives att_geo_lat_f:[-0.01 TO 0.01] AND att_geo_long_f:[-0.01 TO
            // 0.01], with the doubles in Java's default formatting.
            sb.append("att_geo_lat_f:[").append(mLocation.latitude_lower_bound).append(" TO ").append(mLocation.latitude_upper_bound).append("]");
            sb.append(" AND ");
            sb.append("att_geo_long_f:[").append(mLocation.longitude_lower_bound).append(" TO ").append(mLocation.longitude_upper_bound).append("]");
        }

        if (mObjectType != null) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            // The term text comes from the enum's getQParam and is appended as it is.
            sb.append(mObjectType.getQParam());
        }

        // Buy price bounds count only in buy mode. A lower bound of 100000 with no upper bound
        // yields kaufpreis:[100000 TO *].
        if (mIsBuyNotRent && (mPriceBuyLowerBound != null || mPriceBuyUpperBound != null)) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            sb.append("kaufpreis:[");
            if (mPriceBuyLowerBound == null) {
                sb.append("*");
            } else {
                sb.append(mPriceBuyLowerBound);
            }

            sb.append(" TO ");

            if (mPriceBuyUpperBound == null) {
                sb.append("*");
            } else {
                sb.append(mPriceBuyUpperBound);
            }
            sb.append("]");
        }

        // Rent bounds count only in rent mode. An upper bound of 1500 with no lower bound yields
        // miete-gesamt:[* TO 1500].
        if (!mIsBuyNotRent && (mPriceRentLowerBound != null || mPriceRentUpperBound != null)) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            sb.append("miete-gesamt:[");
            if (mPriceRentLowerBound == null) {
                sb.append("*");
            } else {
                sb.append(mPriceRentLowerBound);
            }

            sb.append(" TO ");

            if (mPriceRentUpperBound == null) {
                sb.append("*");
            } else {
                sb.append(mPriceRentUpperBound);
            }
            sb.append("]");
        }

        // The four area ranges below follow the same pattern as the prices but apply in both buy
        // and rent mode.
        if (mSpaceUseLowerBound != null || mSpaceUseUpperBound != null) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            sb.append("nutzflaeche:[");
            if (mSpaceUseLowerBound == null) {
                sb.append("*");
            } else {
                sb.append(mSpaceUseLowerBound);
            }

            sb.append(" TO ");

            if (mSpaceUseUpperBound == null) {
                sb.append("*");
            } else {
                sb.append(mSpaceUseUpperBound);
            }
            sb.append("]");
        }

        // Ground area, with the same star rule: lower 300 and no upper yields grundflaeche:[300 TO
        // *].
        if (mSpaceGroundLowerBound != null || mSpaceGroundUpperBound != null) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            sb.append("grundflaeche:[");
            if (mSpaceGroundLowerBound == null) {
                sb.append("*");
            } else {
                sb.append(mSpaceGroundLowerBound);
            }

            sb.append(" TO ");

            if (mSpaceGroundUpperBound == null) {
                sb.append("*");
            } else {
                sb.append(mSpaceGroundUpperBound);
            }
            sb.append("]");
        }

        // Living area: lower 50 and upper 80 yield wohnflaeche:[50 TO 80].
        if (mSpaceLivingLowerBound != null || mSpaceLivingUpperBound != null) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            sb.append("wohnflaeche:[");
            if (mSpaceLivingLowerBound == null) {
                sb.append("*");
            } else {
                sb.append(mSpaceLivingLowerBound);
            }

            sb.append(" TO ");

            if (mSpaceLivingUpperBound == null) {
                sb.append("*");
            } else {
                sb.append(mSpaceLivingUpperBound);
            }
            sb.append("]");
        }

        // General area, with the same star rule as the other areas.
        if (mSpaceGeneralLowerBound != null || mSpaceGeneralUpperBound != null) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            sb.append("gesamtflaeche:[");
            if (mSpaceGeneralLowerBound == null) {
                sb.append("*");
            } else {
                sb.append(mSpaceGeneralLowerBound);
            }

            sb.append(" TO ");

            if (mSpaceGeneralUpperBound == null) {
                sb.append("*");
            } else {
                sb.append(mSpaceGeneralUpperBound);
            }
            sb.append("]");
        }

        // Rooms print as floats: a lower bound of 2.5 with no upper bound yields
        // anzahl-zimmer:[2.5 TO *].
        if (mRoomsLowerBound != null || mRoomsUpperBound != null) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            sb.append("anzahl-zimmer:[");
            if (mRoomsLowerBound == null) {
                sb.append("*");
            } else {
                sb.append(mRoomsLowerBound);
            }

            sb.append(" TO ");

            if (mRoomsUpperBound == null) {
                sb.append("*");
            } else {
                sb.append(mRoomsUpperBound);
            }
            sb.append("]");
        }

        // Each flag term below appears only when its flag is true; a false flag adds nothing and
        // does not exclude any objects.
        if (mMustBeCommissionFree) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            sb.append("provisionsfrei:1");
        }

        if (mMustHaveParking) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            // Parking is expressed as an open count range starting at 1 rather than as a value of
            // 1.
            sb.append("anzahl-parkplaetze:[1 TO *]");
        }

        if (mMustBeFurnished) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            sb.append("moebliert:1");
        }

        if (mInstantMoveIn ) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            // Unlike the other flags, this one also has a key declared on the second line of
            // PreferenceKey and is persisted and loaded like them.
            sb.append("sofort-beziehbar:1");
        }

        if (mMustHaveGarden) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            // The garden flag is likewise written as an open range from 1 upward.
            sb.append("gartenflaeche:[1 TO *]");
        }

        if (mMustHaveTerraceOrBalcony) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            sb.append("balkonterrasse:1");
        }

        // For an mDateFilter of 0 the term is objmodified:[1970-01-01T00:00:00Z TO *], an open
        // range from that instant onward.
        if (mDateFilter != null) {
            if (!first) {
                sb.append(" AND ");
            }
            first = false;

            sb.append("objmodified:[");
            // mDateFilter holds epoch milliseconds, which are formatted into the timestamp inside
            // the range as UTC time, as its 'Z' tells.
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(mDateFilter);
            // Android's DateFormat.format renders the fields in the Calendar's own time zone,
            // which is why the Calendar is built for UTC rather than for the device zone.
            sb.append(DateFormat.format("yyyy-MM-dd'T'HH:mm:ss'Z'", utc));
            sb.append(" TO *]");
        }

        // Last term in the string, so it does not touch first.
        if (mOnlyWithImages) {
            if (!first) {
                sb.append(" AND ");
            }

            sb.append("bild-1:*");
        }

        return sb.toString();
    }

    /**
     * Resets the filters to null or false; mIsBuyNotRent and mOnlyWithImages are not assigned
     * here, so the buy or rent mode and the images filter keep their values across a clear.
     */
    public void clear() {
        mCategories = null;
        mDateFilter = null;
        mLocation = null;
        mObjectType = null;
        mPriceBuyLowerBound = null;
        mPriceBuyUpperBound = null;
        mPriceRentLowerBound = null;
        mPriceRentUpperBound = null;
        mSpaceUseLowerBound = null;
        mSpaceUseUpperBound = null;
        mSpaceGroundLowerBound = null;
        mSpaceGroundUpperBound = null;
        mSpaceLivingLowerBound = null;
        mSpaceLivingUpperBound = null;
        mSpaceGeneralLowerBound = null;
        mSpaceGeneralUpperBound = null;
        mRoomsLowerBound = null;
        mRoomsUpperBound = null;
        mMustBeCommissionFree = false;
        mMustHaveParking = false;
        mMustBeFurnished = false;
        mMustHaveGarden = false;
        mInstantMoveIn = false;
        mMustHaveTerraceOrBalcony = false;
    }

    /**
     * Null when no date filter is set; otherwise epoch milliseconds.
     */
    public Long getDateFilter() {
        return mDateFilter;
    }

    /**
     * Returns mLocation in every case, whether null, a MockLocationFilter or a plain rectangle; a
     * caller can tell the mock apart with instanceof.
     */
    public LocationFilter getLocationFilter() {
        if (mLocation == null) {
            return null;
        } else if(mLocation instanceof MockLocationFilter) {
            return mLocation;
        } else {
            return mLocation;
        }
    }

    /**
     * Keeps the caller's array itself, not a copy, so later writes to that array change this
     * query's categories; null removes the category term.
     */
    public void setCategoryFilter(int[] categories) {
        this.mCategories = categories;
    }

    /**
     * Unboxes each element into a new int array. A null element throws NullPointerException on
     * unboxing, and a null array clears the filter.
     */
    public void setCategoryFilter(Integer[] categories) {
        if (categories == null) {
            this.setCategoryFilter((int[])null);
        } else {
            final int[] cats = new int[categories.length];
            for (int i = 0; i < categories.length; ++i) {
                cats[i] = categories[i];
            }
            this.setCategoryFilter(cats);
        }
    }

    /**
     * Each string goes through PlaceCategoryPairImpl.parse and only its category id is kept; a
     * null array clears the filter.
     */
    public void setCategoryFilter(String[] categories) {
        if (categories == null) {
            this.setCategoryFilter((int[])null);
        } else {
            final int[] cats = new int[categories.length];
            for (int i = 0; i < categories.length; ++i) {

                cats[i] = PlaceCategoryPairImpl.parse(categories[i]).getCategoryId();
            }
            this.setCategoryFilter(cats);
        }
    }

    /**
     * Takes epoch milliseconds, which are boxed into mDateFilter; unsetDateFilter returns it to
     * null.
     */
    public void setDateFilter(long dateFilter) {
        this.mDateFilter = dateFilter;
    }

    /**
     * Also decides which of the two price pairs buildQueryString reads.
     */
    public void setIsBuyNotRent(boolean isBuyNotRent) {
        mIsBuyNotRent = isBuyNotRent;
    }

    /**
     * Unlike the other flags, this one takes a value, so it can be switched off again directly.
     */
    public void setOnlyWithImagesFilter(boolean onlyWithImages) {
        this.mOnlyWithImages = onlyWithImages;
    }

    /**
     * Null removes the location term; a MockLocationFilter is stored like any other rectangle.
     */
    public void setLocationFilter(LocationFilter filter) {
        mLocation = filter;
    }

    /**
     * These flag setters only switch a flag on; on an existing query, clear() is what switches
     * them off again.
     */
    public void setMustBeCommissionFreeFilter() {
        this.mMustBeCommissionFree = true;
    }

    public void setMustBeFurnishedFilter() {
        this.mMustBeFurnished = true;
    }

    public void setMustHaveGardenFilter() {
        this.mMustHaveGarden = true;
    }

    public void setMustHaveParkingFilter() {
        this.mMustHaveParking = true;
    }

    public void setMustHaveTerraceOrBalconyFilter() {
        this.mMustHaveTerraceOrBalcony = true;
    }

    public void setInstantMoveInFilter() {
        this.mInstantMoveIn = true;
    }


    /**
     * Null removes the object-type term; unsetObjectTypeFilter passes null through here.
     */
    public void setObjectTypeFilter(EstateDataModel.ObjectType type) {
        this.mObjectType = type;
    }

    /**
     * The price setters take boxed values, so null leaves that side of the range open as *.
     */
    public void setPriceBuyLowerBound(Integer value) {
        this.mPriceBuyLowerBound = value;
    }

    public void setPriceBuyUpperBound(Integer value) {
        this.mPriceBuyUpperBound = value;
    }

    public void setPriceRentLowerBound(Integer value) {
        this.mPriceRentLowerBound = value;
    }

    public void setPriceRentUpperBound(Integer value) {
        this.mPriceRentUpperBound = value;
    }

    /**
     * From sets the lower and To the upper room bound; null leaves that side open as * in the
     * range.
     */
    public void setRoomsFromFilter(Float value) {
        this.mRoomsLowerBound = value;
    }

    public void setRoomsToFilter(Float value) {
        this.mRoomsUpperBound = value;
    }

    /**
     * The area setters follow the same From and To rule: From is the lower bound, To the upper,
     * null leaves that side open.
     */
    public void setSpaceGeneralFromFilter(Integer value) {
        this.mSpaceGeneralLowerBound = value;
    }

    public void setSpaceGeneralToFilter(Integer value) {
        this.mSpaceGeneralUpperBound = value;
    }

    public void setSpaceGroundFromFilter(Integer value) {
        this.mSpaceGroundLowerBound = value;
    }

    public void setSpaceGroundToFilter(Integer value) {
        this.mSpaceGroundUpperBound = value;
    }

    public void setSpaceLivingFromFilter(Integer value) {
        this.mSpaceLivingLowerBound = value;
    }

    public void setSpaceLivingToFilter(Integer value) {
        this.mSpaceLivingUpperBound = value;
    }

    public void setSpaceUseFromFilter(Integer value) {
        this.mSpaceUseLowerBound = value;
    }

    public void setSpaceUseToFilter(Integer value) {
        this.mSpaceUseUpperBound = value;
    }

    // Unfiltering
    public void unsetAllCategoryFilter() {
        mCategories = null;
    }

    /**
     * Drops the rectangle, mock or not, so the query carries no location term.
     */
    public void unsetAllLocationFilter() {
        mLocation = null;
    }

    public void unsetDateFilter() {
        mDateFilter = null;
    }

    public void unsetObjectTypeFilter() {
        setObjectTypeFilter(null);
    }

    /**
     * Clears both sides at once, which drops the kaufpreis term entirely.
     */
    public void unsetPriceBuyFilter() {
        mPriceBuyLowerBound = null;
        mPriceBuyUpperBound = null;
    }

    /**
     * Clears both rent bounds, which drops the miete-gesamt term.
     */
    public void unsetPriceRentFilter() {
        mPriceRentLowerBound = null;
        mPriceRentUpperBound = null;
    }

    /**
     * Writes this query through the wrapper returned by getWrappedPreferences, which provides the
     * int-array and double puts, and returns the outcome of commit(). Boolean fields are always
     * written, nullable ones only when set, so an absent key on load means null.
     */
    public boolean persistToPreferences(SharedPreferences prefs) {
        final pepper.android.content.SharedPreferences p = pepper.android.content.SharedPreferences.getWrappedPreferences(prefs);
        final pepper.android.content.SharedPreferences.Editor e = p.edit();

        // Clearing before the puts drops keys from any earlier save, so a filter that is null now
        // is not restored from a stale key.
        e.clear();

        // loadFromPreferences builds a Query only when it finds this marker.
        e.putBoolean(PreferenceKey._QUERY_STORAGE.name(), true); // explicitly mark this query as persisted

        if (mCategories != null) {
            Log.v(this, "putIntArray(" + Arrays.toString(mCategories) + ")");

            // A non-null but empty array is still stored, and it loads back as an empty array,
            // which emits no category term.
            e.putIntArray(PreferenceKey.CATEGORIES.name(), mCategories);
        }

        if (mDateFilter != null) {
            e.putLong(PreferenceKey.DATE_FILTER.name(), mDateFilter);
        }

        e.putBoolean(PreferenceKey.IS_BUY_NOT_RENT.name(), mIsBuyNotRent);
        e.putBoolean(PreferenceKey.ONLY_WITH_IMAGES.name(), mOnlyWithImages);

        // The mock test must come before the LocationFilter test, because a MockLocationFilter is
        // also a LocationFilter and would otherwise be saved as a plain rectangle. A null location
        // matches neither branch, so no location keys are written.
        if (mLocation instanceof MockLocationFilter) {
            e.putBoolean(PreferenceKey.LOCATION_MOCK.name(), true);
        } else if (mLocation instanceof LocationFilter) {
            e.putBoolean(PreferenceKey.LOCATION_MOCK.name(), false);
            // All four bounds are written together; loadFromPreferences builds a rectangle only
            // when it finds all four.
            e.putDouble(PreferenceKey.LOCATION_LATITUDE_LOWER.name(), mLocation.latitude_lower_bound);
            e.putDouble(PreferenceKey.LOCATION_LATITUDE_HIGHER.name(), mLocation.latitude_upper_bound);
            e.putDouble(PreferenceKey.LOCATION_LONGITUDE_LOWER.name(), mLocation.longitude_lower_bound);
            e.putDouble(PreferenceKey.LOCATION_LONGITUDE_HIGHER.name(), mLocation.longitude_upper_bound);
        }


        e.putBoolean(PreferenceKey.MUSTBE_COMMISSION_FREE.name(), mMustBeCommissionFree);
        e.putBoolean(PreferenceKey.MUSTBE_FURNISHED.name(), mMustBeFurnished);
        e.putBoolean(PreferenceKey.MUSTHAVE_GARDEN.name(), mMustHaveGarden);
        e.putBoolean(PreferenceKey.MUSTHAVE_PARKING.name(), mMustHaveParking);
        e.putBoolean(PreferenceKey.MUSTHAVE_TERRACE_OR_BALCONY.name(), mMustHaveTerraceOrBalcony);
        e.putBoolean(PreferenceKey.INSTANT_MOVE_IN.name(), mInstantMoveIn);

        if (mObjectType != null) {
            // The enum constant name is stored; loading tries valueOf on it first.
            e.putString(PreferenceKey.OBJECT_TYPE.name(), mObjectType.name());
        }
        // Each bound is stored only when set, so its key's absence means null when the query is
        // loaded back.
        if (mPriceBuyLowerBound != null) {
            e.putInt(PreferenceKey.PRICEBUY_LOWER.name(), mPriceBuyLowerBound);
        }
        if (mPriceBuyUpperBound != null) {
            e.putInt(PreferenceKey.PRICEBUY_UPPER.name(), mPriceBuyUpperBound);
        }
        if (mPriceRentLowerBound != null) {
            e.putInt(PreferenceKey.PRICERENT_LOWER.name(), mPriceRentLowerBound);
        }
        if (mPriceRentUpperBound != null) {
            e.putInt(PreferenceKey.PRICERENT_UPPER.name(), mPriceRentUpperBound);
        }
        if (mRoomsLowerBound != null) {
            e.putFloat(PreferenceKey.ROOMS_LOWER.name(), mRoomsLowerBound);
        }
        if (mRoomsUpperBound != null) {
            e.putFloat(PreferenceKey.ROOMS_UPPER.name(), mRoomsUpperBound);
        }
        if (mSpaceGeneralLowerBound != null) {
            e.putInt(PreferenceKey.SPACE_GENERAL_LOWER.name(), mSpaceGeneralLowerBound);
        }
        if (mSpaceGeneralUpperBound != null) {
            e.putInt(PreferenceKey.SPACE_GENERAL_UPPER.name(), mSpaceGeneralUpperBound);
        }

        if (mSpaceGroundLowerBound != null) {
            e.putInt(PreferenceKey.SPACE_GROUND_LOWER.name(), mSpaceGroundLowerBound);
        }
        if (mSpaceGroundUpperBound != null) {
            e.putInt(PreferenceKey.SPACE_GROUND_UPPER.name(), mSpaceGroundUpperBound);
        }

        if (mSpaceLivingLowerBound != null) {
            e.putInt(PreferenceKey.SPACE_LIVING_LOWER.name(), mSpaceLivingLowerBound);
        }
        if (mSpaceLivingUpperBound != null) {
            e.putInt(PreferenceKey.SPACE_LIVING_UPPER.name(), mSpaceLivingUpperBound);
        }

        if (mSpaceUseLowerBound != null) {
            e.putInt(PreferenceKey.SPACE_USE_LOWER.name(), mSpaceUseLowerBound);
        }
        if (mSpaceUseUpperBound != null) {
            e.putInt(PreferenceKey.SPACE_USE_UPPER.name(), mSpaceUseUpperBound);
        }

        // Returns what commit() returns, so false means the values were not written.
        return e.commit();
    }

    /**
     * Returns null unless the marker key is present or reads true. Otherwise it builds a fresh
     * Query and overwrites only the fields whose keys exist, leaving the rest as the constructor
     * set them.
     */
    public static Query loadFromPreferences(SharedPreferences prefs) {
        final pepper.android.content.SharedPreferences p = pepper.android.content.SharedPreferences.getWrappedPreferences(prefs);

        Query q = null;

        if (p.contains(PreferenceKey._QUERY_STORAGE.name()) || p.getBoolean(PreferenceKey._QUERY_STORAGE.name(), false)) {
            q = new Query();

            if (p.contains(PreferenceKey.CATEGORIES.name())) {
                // The current null is passed only as the default; the key is known to exist at
                // this point.
                q.mCategories = p.getIntArray(PreferenceKey.CATEGORIES.name(), q.mCategories);
                Log.v(q, "getIntArray(): "+ Arrays.toString(q.mCategories));
            }
            if (p.contains(PreferenceKey.DATE_FILTER.name())) {
                // The 0 assigned first serves only as the unboxed default for getLong; since
                // contains() was checked, the stored value replaces it. The same pattern repeats
                // for the int and float bounds below.
                q.mDateFilter = 0l;
                q.mDateFilter = p.getLong(PreferenceKey.DATE_FILTER.name(), q.mDateFilter);
            }

            if (p.contains(PreferenceKey.IS_BUY_NOT_RENT.name())) {
                q.mIsBuyNotRent = p.getBoolean(PreferenceKey.IS_BUY_NOT_RENT.name(), q.mIsBuyNotRent);
            }

            if (p.contains(PreferenceKey.ONLY_WITH_IMAGES.name())) {
                q.mOnlyWithImages = p.getBoolean(PreferenceKey.ONLY_WITH_IMAGES.name(), q.mOnlyWithImages);
            }

            if (p.contains(PreferenceKey.LOCATION_MOCK.name())) {
                // A true mock flag rebuilds a MockLocationFilter without reading any bounds. For a
                // false flag all four bound keys must exist, otherwise the location stays null.
                final boolean mock = p.getBoolean(PreferenceKey.LOCATION_MOCK.name(), false);
                if (mock) {
                    q.mLocation = new MockLocationFilter();
                } else if (p.contains(PreferenceKey.LOCATION_LATITUDE_LOWER.name())
                        && p.contains(PreferenceKey.LOCATION_LATITUDE_HIGHER.name())
                        && p.contains(PreferenceKey.LOCATION_LONGITUDE_LOWER.name())
                        && p.contains(PreferenceKey.LOCATION_LONGITUDE_HIGHER.name())) {
                    // The 0.0 defaults are not used, since all four keys were checked just above.
                    final double lat_low = p.getDouble(PreferenceKey.LOCATION_LATITUDE_LOWER.name(), 0.0d);
                    final double lat_high = p.getDouble(PreferenceKey.LOCATION_LATITUDE_HIGHER.name(), 0.0d);
                    final double lng_low = p.getDouble(PreferenceKey.LOCATION_LONGITUDE_LOWER.name(), 0.0d);
                    final double lng_high = p.getDouble(PreferenceKey.LOCATION_LONGITUDE_HIGHER.name(), 0.0d);

                    // Passes the bounds in the constructor's order: both latitudes, then both
                    // longitudes.
                    q.mLocation = new LocationFilter(lat_low, lat_high, lng_low, lng_high);
                }
            }

            if (p.contains(PreferenceKey.MUSTBE_COMMISSION_FREE.name())) {
                q.mMustBeCommissionFree = p.getBoolean(PreferenceKey.MUSTBE_COMMISSION_FREE.name(), q.mMustBeCommissionFree);
            }

            if (p.contains(PreferenceKey.MUSTBE_FURNISHED.name())) {
                q.mMustBeFurnished = p.getBoolean(PreferenceKey.MUSTBE_FURNISHED.name(), q.mMustBeFurnished);
            }

            if (p.contains(PreferenceKey.MUSTHAVE_GARDEN.name())) {
                q.mMustHaveGarden = p.getBoolean(PreferenceKey.MUSTHAVE_GARDEN.name(), q.mMustHaveGarden);
            }

            if (p.contains(PreferenceKey.MUSTHAVE_PARKING.name())) {
                q.mMustHaveParking = p.getBoolean(PreferenceKey.MUSTHAVE_PARKING.name(), q.mMustHaveParking);
            }

            if (p.contains(PreferenceKey.MUSTHAVE_TERRACE_OR_BALCONY.name())) {
                q.mMustHaveTerraceOrBalcony = p.getBoolean(PreferenceKey.MUSTHAVE_TERRACE_OR_BALCONY.name(), q.mMustHaveTerraceOrBalcony);
            }
            if (p.contains(PreferenceKey.INSTANT_MOVE_IN.name())) {
                q.mInstantMoveIn = p.getBoolean(PreferenceKey.INSTANT_MOVE_IN.name(), q.mInstantMoveIn);
            }
            if (p.contains(PreferenceKey.OBJECT_TYPE.name())) {
                String objectTypeName = p.getString(PreferenceKey.OBJECT_TYPE.name(), null);

                try {
                    // Reads the value as an enum constant name first, the form
                    // persistToPreferences writes.
                    q.mObjectType = EstateDataModel.ObjectType.valueOf(objectTypeName);
                } catch (IllegalArgumentException e) {
                    // not an enum name: the stored value may be a display name

                    for (EstateDataModel.ObjectType t : EstateDataModel.ObjectType.values()) {
                        // The loop does not break, so if several types share a type name, the last
                        // one in values() order wins.
                        if (t.getTypeName().equals(objectTypeName)) {
                            q.mObjectType = t;
                        }
                    }

                    // q.mObjectType is still null here because valueOf threw before assigning, so
                    // the apartment type is used when no type name matched either.
                    if (q.mObjectType == null) {
                        // fall back to apartment
                        q.mObjectType = EstateDataModel.ObjectType.APPARTMENT;
                    }

                }

            }

            // Prices come back as ints, matching the putInt calls in persistToPreferences.
            if (p.contains(PreferenceKey.PRICEBUY_LOWER.name())) {
                q.mPriceBuyLowerBound = 0;
                q.mPriceBuyLowerBound = p.getInt(PreferenceKey.PRICEBUY_LOWER.name(), q.mPriceBuyLowerBound);
            }

            if (p.contains(PreferenceKey.PRICEBUY_UPPER.name())) {
                q.mPriceBuyUpperBound = 0;
                q.mPriceBuyUpperBound = p.getInt(PreferenceKey.PRICEBUY_UPPER.name(), q.mPriceBuyUpperBound);
            }

            if (p.contains(PreferenceKey.PRICERENT_LOWER.name())) {
                q.mPriceRentLowerBound = 0;
                q.mPriceRentLowerBound = p.getInt(PreferenceKey.PRICERENT_LOWER.name(), q.mPriceRentLowerBound);
            }

            if (p.contains(PreferenceKey.PRICERENT_UPPER.name())) {
                q.mPriceRentUpperBound = 0;
                q.mPriceRentUpperBound = p.getInt(PreferenceKey.PRICERENT_UPPER.name(), q.mPriceRentUpperBound);
            }

            // Room bounds are read back as floats, matching putFloat in persistToPreferences.
            if (p.contains(PreferenceKey.ROOMS_LOWER.name())) {
                q.mRoomsLowerBound = 0f;
                q.mRoomsLowerBound = p.getFloat(PreferenceKey.ROOMS_LOWER.name(), q.mRoomsLowerBound);
            }

            if (p.contains(PreferenceKey.ROOMS_UPPER.name())) {
                q.mRoomsUpperBound = 0f;
                q.mRoomsUpperBound = p.getFloat(PreferenceKey.ROOMS_UPPER.name(), q.mRoomsUpperBound);
            }

            // Area bounds come back as ints, like the prices.
            if (p.contains(PreferenceKey.SPACE_GENERAL_LOWER.name())) {
                q.mSpaceGeneralLowerBound = 0;
                q.mSpaceGeneralLowerBound = p.getInt(PreferenceKey.SPACE_GENERAL_LOWER.name(), q.mSpaceGeneralLowerBound);
            }
            if (p.contains(PreferenceKey.SPACE_GENERAL_UPPER.name())) {
                q.mSpaceGeneralUpperBound = 0;
                q.mSpaceGeneralUpperBound = p.getInt(PreferenceKey.SPACE_GENERAL_UPPER.name(), q.mSpaceGeneralUpperBound);
            }

            if (p.contains(PreferenceKey.SPACE_GROUND_LOWER.name())) {
                q.mSpaceGroundLowerBound = 0;
                q.mSpaceGroundLowerBound = p.getInt(PreferenceKey.SPACE_GROUND_LOWER.name(), q.mSpaceGroundLowerBound);
            }
            if (p.contains(PreferenceKey.SPACE_GROUND_UPPER.name())) {
                q.mSpaceGroundUpperBound = 0;
                q.mSpaceGroundUpperBound = p.getInt(PreferenceKey.SPACE_GROUND_UPPER.name(), q.mSpaceGroundUpperBound);
            }

            if (p.contains(PreferenceKey.SPACE_LIVING_LOWER.name())) {
                q.mSpaceLivingLowerBound = 0;
                q.mSpaceLivingLowerBound = p.getInt(PreferenceKey.SPACE_LIVING_LOWER.name(), q.mSpaceLivingLowerBound);
            }
            if (p.contains(PreferenceKey.SPACE_LIVING_UPPER.name())) {
                q.mSpaceLivingUpperBound = 0;
                q.mSpaceLivingUpperBound = p.getInt(PreferenceKey.SPACE_LIVING_UPPER.name(), q.mSpaceLivingUpperBound);
            }

            if (p.contains(PreferenceKey.SPACE_USE_LOWER.name())) {
                q.mSpaceUseLowerBound = 0;
                q.mSpaceUseLowerBound = p.getInt(PreferenceKey.SPACE_USE_LOWER.name(), q.mSpaceUseLowerBound);
            }
            if (p.contains(PreferenceKey.SPACE_USE_UPPER.name())) {
                q.mSpaceUseUpperBound = 0;
                q.mSpaceUseUpperBound = p.getInt(PreferenceKey.SPACE_USE_UPPER.name(), q.mSpaceUseUpperBound);
            }
        }
        // Null when no stored query was found, otherwise the restored filters.
        return q;
    }

    /**
     * Mixes every filter field with the multiplier 31. Booleans add 1231 or 1237, as
     * Boolean.hashCode does, null fields add 0, and the categories use Arrays.hashCode, so
     * distinct arrays with equal contents hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(mCategories);
        result = prime * result + ((mDateFilter == null) ? 0 : mDateFilter.hashCode());
        result = prime * result + ((mIsBuyNotRent) ? 1231 : 1237);
        result = prime * result + ((mOnlyWithImages) ? 1231 : 1237);
        // Delegates to LocationFilter.hashCode, so equal rectangles hash alike even when they are
        // different objects.
        result = prime * result + ((mLocation == null) ? 0 : mLocation.hashCode());
        result = prime * result + ((mMustBeCommissionFree) ? 1231 : 1237);
        result = prime * result + ((mMustBeFurnished) ? 1231 : 1237);
        result = prime * result + ((mMustHaveGarden) ? 1231 : 1237);
        result = prime * result + ((mMustHaveParking) ? 1231 : 1237);
        result = prime * result + ((mMustHaveTerraceOrBalcony) ? 1231 : 1237);
        result = prime * result + ((mInstantMoveIn) ? 1231 : 1237);
        // The enum's hashCode is identity-based, so this value can vary between runs, while it
        // stays consistent within one process.
        result = prime * result
                + ((mObjectType == null) ? 0 : mObjectType.hashCode());
        result = prime
                * result
                + ((mPriceBuyLowerBound == null) ? 0 : mPriceBuyLowerBound
                .hashCode());
        result = prime
                * result
                + ((mPriceBuyUpperBound == null) ? 0 : mPriceBuyUpperBound
                .hashCode());
        result = prime
                * result
                + ((mPriceRentLowerBound == null) ? 0 : mPriceRentLowerBound
                .hashCode());
        result = prime
                * result
                + ((mPriceRentUpperBound == null) ? 0 : mPriceRentUpperBound
                .hashCode());
        result = prime
                * result
                + ((mRoomsLowerBound == null) ? 0 : mRoomsLowerBound.hashCode());
        result = prime
                * result
                + ((mRoomsUpperBound == null) ? 0 : mRoomsUpperBound.hashCode());
        result = prime
                * result
                + ((mSpaceGeneralLowerBound == null) ? 0 : mSpaceGeneralLowerBound
                .hashCode());
        result = prime
                * result
                + ((mSpaceGeneralUpperBound == null) ? 0 : mSpaceGeneralUpperBound
                .hashCode());
        result = prime
                * result
                + ((mSpaceGroundLowerBound == null) ? 0 : mSpaceGroundLowerBound
                .hashCode());
        result = prime
                * result
                + ((mSpaceGroundUpperBound == null) ? 0 : mSpaceGroundUpperBound
                .hashCode());
        result = prime
                * result
                + ((mSpaceLivingLowerBound == null) ? 0 : mSpaceLivingLowerBound
                .hashCode());
        result = prime
                * result
                + ((mSpaceLivingUpperBound == null) ? 0 : mSpaceLivingUpperBound
                .hashCode());
        result = prime
                * result
                + ((mSpaceUseLowerBound == null) ? 0 : mSpaceUseLowerBound
                .hashCode());
        result = prime
                * result
                + ((mSpaceUseUpperBound != null) ? mSpaceUseUpperBound.hashCode()
                : 0);
        return result;
    }

    /**
     * Checks the same fields as hashCode, which keeps the two consistent. Categories compare by
     * content with Arrays.equals, where null equals only null and an empty array differs from
     * null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Query other = (Query) obj;
        if (!Arrays.equals(mCategories, other.mCategories))
            return false;
        if (mDateFilter == null) {
            if (other.mDateFilter != null)
                return false;
        } else if (!mDateFilter.equals(other.mDateFilter))
            return false;
        if (mIsBuyNotRent != other.mIsBuyNotRent)
            return false;
        if (mOnlyWithImages != other.mOnlyWithImages)
            return false;
        // Uses LocationFilter.equals, so a mock and a plain rectangle with the same bounds are
        // unequal.
        if (mLocation == null) {
            if (other.mLocation != null)
                return false;
        } else if (!mLocation.equals(other.mLocation))
            return false;
        if (mMustBeCommissionFree != other.mMustBeCommissionFree)
            return false;
        if (mMustBeFurnished != other.mMustBeFurnished)
            return false;
        if (mMustHaveGarden != other.mMustHaveGarden)
            return false;
        if (mMustHaveParking != other.mMustHaveParking)
            return false;
        if (mInstantMoveIn != other.mInstantMoveIn)
            return false;
        if (mMustHaveTerraceOrBalcony != other.mMustHaveTerraceOrBalcony)
            return false;
        if (mObjectType == null) {
            if (other.mObjectType != null)
                return false;
        } else if (!mObjectType.equals(other.mObjectType))
            return false;
        if (mPriceBuyLowerBound == null) {
            if (other.mPriceBuyLowerBound != null)
                return false;
        } else if (!mPriceBuyLowerBound.equals(other.mPriceBuyLowerBound))
            return false;
        if (mPriceBuyUpperBound == null) {
            if (other.mPriceBuyUpperBound != null)
                return false;
        } else if (!mPriceBuyUpperBound.equals(other.mPriceBuyUpperBound))
            return false;
        if (mPriceRentLowerBound == null) {
            if (other.mPriceRentLowerBound != null)
                return false;
        } else if (!mPriceRentLowerBound.equals(other.mPriceRentLowerBound))
            return false;
        if (mPriceRentUpperBound == null) {
            if (other.mPriceRentUpperBound != null)
                return false;
        } else if (!mPriceRentUpperBound.equals(other.mPriceRentUpperBound))
            return false;
        // Float.equals compares bit patterns, so 0.0f and -0.0f differ here while NaN equals NaN.
        if (mRoomsLowerBound == null) {
            if (other.mRoomsLowerBound != null)
                return false;
        } else if (!mRoomsLowerBound.equals(other.mRoomsLowerBound))
            return false;
        if (mRoomsUpperBound == null) {
            if (other.mRoomsUpperBound != null)
                return false;
        } else if (!mRoomsUpperBound.equals(other.mRoomsUpperBound))
            return false;
        if (mSpaceGeneralLowerBound == null) {
            if (other.mSpaceGeneralLowerBound != null)
                return false;
        } else if (!mSpaceGeneralLowerBound
                .equals(other.mSpaceGeneralLowerBound))
            return false;
        if (mSpaceGeneralUpperBound == null) {
            if (other.mSpaceGeneralUpperBound != null)
                return false;
        } else if (!mSpaceGeneralUpperBound
                .equals(other.mSpaceGeneralUpperBound))
            return false;
        if (mSpaceGroundLowerBound == null) {
            if (other.mSpaceGroundLowerBound != null)
                return false;
        } else if (!mSpaceGroundLowerBound.equals(other.mSpaceGroundLowerBound))
            return false;
        if (mSpaceGroundUpperBound == null) {
            if (other.mSpaceGroundUpperBound != null)
                return false;
        } else if (!mSpaceGroundUpperBound.equals(other.mSpaceGroundUpperBound))
            return false;
        if (mSpaceLivingLowerBound == null) {
            if (other.mSpaceLivingLowerBound != null)
                return false;
        } else if (!mSpaceLivingLowerBound.equals(other.mSpaceLivingLowerBound))
            return false;
        if (mSpaceLivingUpperBound == null) {
            if (other.mSpaceLivingUpperBound != null)
                return false;
        } else if (!mSpaceLivingUpperBound.equals(other.mSpaceLivingUpperBound))
            return false;
        if (mSpaceUseLowerBound == null) {
            if (other.mSpaceUseLowerBound != null)
                return false;
        } else if (!mSpaceUseLowerBound.equals(other.mSpaceUseLowerBound))
            return false;
        if (mSpaceUseUpperBound == null) {
            if (other.mSpaceUseUpperBound != null)
                return false;
        } else if (!mSpaceUseUpperBound.equals(other.mSpaceUseUpperBound))
            return false;
        // Reached only when every field matched.
        return true;
    }
}
