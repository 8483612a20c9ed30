/*
 * Serializable suggested place with a postcode, a name, an id, a list of parents and
 * superkatchilds, plus two shared sentinel entries that carry only a display name. toHumanString
 * joins the trimmed postcode and name into one line of text.
 */
package at.sydeto.android.model;

import java.io.Serializable;
import java.util.List;

public class SydetoSuggestedPlace implements Serializable {

    private static final long serialVersionUID = 7912935337324709393L;

    public static SydetoSuggestedPlace sNoConnectionSuggestedPlace;
    public static SydetoSuggestedPlace sNoResultsSuggestedPlace;

    static {
        // Each sentinel is an anonymous subclass with its own serialVersionUID and only ort set;
        // every other field stays null.
        sNoConnectionSuggestedPlace = new SydetoSuggestedPlace("keine Verbindung") {

            private static final long serialVersionUID = -6563486120097243223L;
        };

        sNoResultsSuggestedPlace = new SydetoSuggestedPlace("keine Orte gefunden") {

            private static final long serialVersionUID = -3400093592603239975L;
        };
    }

    private String plz;
    private String ort;
    private String id;
    private List<String> parents;
    private List<SydetoSuggestedPlace> superkatchilds;

    private SydetoSuggestedPlace(String _ort) {
        ort = _ort;
    }

    public SydetoSuggestedPlace() {
    }

    /**
     * Copies the postcode and category id as strings; parents and superkatchilds stay null.
     */
    public SydetoSuggestedPlace(PlaceCategoryPairModel oldPlace) {
        this.plz = String.valueOf(oldPlace.getPLZ());
        this.ort = oldPlace.getPlaceName();
        this.id = String.valueOf(oldPlace.getCategoryId());
    }

    public String getPlz() {
        return plz;
    }

    public String getOrt() {
        return ort;
    }

    public String getId() {
        return id;
    }

    public List<String> getParents() {
        return parents;
    }

    public List<SydetoSuggestedPlace> getSuperkatchilds() {
        return superkatchilds;
    }

    public String toHumanString() {
        StringBuilder s = new StringBuilder();

        if (plz != null && plz.length() > 0) {
            s.append(plz.trim());
        }
        // The space is added only if the postcode produced text, so " 1010 " and "Wien" give "1010
        // Wien", a postcode of blanks gives just "Wien", and a null postcode and name give an
        // empty string.
        if (s.length() > 0 && ort != null && ort.length() > 0) {
            s.append(" ");
        }
        if (ort != null && ort.length() > 0) {
            s.append(ort.trim());
        }
        return s.toString();
    }

}
