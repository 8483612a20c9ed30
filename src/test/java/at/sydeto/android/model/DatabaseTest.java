/*
 * Checks the Database singleton's per-estate flags: newEstate marks an estate new, any user flag
 * such as favourite or mail contact ends that, a repeated newEstate keeps the flags, and
 * clearOldFavoriteStates keeps only the favourites whose ids it is given, read back as strings
 * from getFavoriteIds.
 */
package at.sydeto.android.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.sydeto.android.sqlite.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void flagsArePerEstateAndAnyUserFlagEndsNew() {
		Database db = Database.instance();
		assertFalse(db.isFavorite(1));
		db.newEstate(1);
		db.newEstate(2);
		db.newEstate(3);
		assertTrue(db.isNew(1));
		db.setFavorite(1, true);
		db.setContactedMail(2, true);
		db.setFavorite(3, true);
		assertFalse(db.isNew(1) || db.isNew(2));
		assertTrue(db.isContactedMail(2) && !db.isContactedMail(1) && !db.isContactedPhone(2) && !db.isDetailViewed(2));
		assertArrayEquals(new String[] { "1", "3" }, db.getFavoriteIds());

		// a fresh download keeps the flags
		db.newEstate(2);
		assertTrue(db.isContactedMail(2));

		db.clearOldFavoriteStates(new Long[] { 3L });
		assertArrayEquals(new String[] { "3" }, db.getFavoriteIds());
	}
}
