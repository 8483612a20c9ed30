/*
 * Collects place suggestions reported through a parser callback into a list that the caller owns
 * and reads afterwards.
 */
package at.sydeto.android.model.task;

import at.sydeto.android.model.PlaceCategoryPairImpl;
import at.sydeto.android.model.PlaceCategoryPairModel;
import at.sydeto.android.parser.SuggestSearchHandler;
import at.sydeto.android.util.Log;

import java.util.List;

public class SuggestSearchHandlerImpl implements SuggestSearchHandler {
    private final List<PlaceCategoryPairModel> mSuggestions;

    /**
     * The list is filled in place, not copied, so the caller sees each suggestion appended in the
     * order suggestion() is called.
     */
    public SuggestSearchHandlerImpl(List<PlaceCategoryPairModel> resultList) {
        mSuggestions = resultList;
    }

    @Override
    public void suggestion(Integer zipCode, String placeName, int category) {
        Log.v(this, "suggestion(" + zipCode + ", " + placeName + ", " + category + ")");
        mSuggestions.add(new PlaceCategoryPairImpl(zipCode, placeName, category));
    }
}
