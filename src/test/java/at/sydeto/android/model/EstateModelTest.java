/*
 * Parses a hand-written search reply with Gson into estate models and checks the fields they take.
 * It then parses the reply again to show that the same estate object is updated in place, while
 * favourite and contact flags come from Database. reply varies the flat's texts and modified date,
 * and date gives timestamps relative to now for the new check.
 */
package at.sydeto.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.sydeto.android.model.EstateDataModel.ObjectType;
import at.sydeto.android.model.gson.Sydeto;
import at.sydeto.android.sqlite.Database;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EstateModelTest {

	private static final String PREVIEW = "http://localhost:18765/www/bilder_preview.php?f=";

	private static String date(int days) {
		// days is widened to long before the multiplication, so large offsets cannot overflow int;
		// date(-2) is the time 48 hours earlier, in the header's format.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	/** A search reply with a flat for rent, modified as given, and a plot with no more than its type. */
	private static List<EstateDataModel> reply(String name, String modified) {
		// Single quotes pass because Gson's fromJson on a string parses leniently; the name value
		// goes into three text fields so an update of each one shows.
		String json = "{'response':{'responseheader':{'returncode':0,'wnn_uid':0},'liste':{'count':2,'start':0,'rows':2}},'location':[],'result':["
				+ "{'header':{'objid':7001,'objtypeid':431,'created':'2020-03-04 10:00:00','modified':'" + modified + "'},"
				+ "'data':{'kat_431':'DG','kat_202':'Wohnung','miete':1,'miete-gesamt':900.5,'anzahl-zimmer':'2.5','name':'" + name + "','naehe':'" + name + "','kaution-freitext':'" + name + "',"
				+ "'adresse':{'plz':'1010','ort':'Wien','lat':48.25,'long':16.5,'radius':1,'geodataid':901},"
				+ "'makler':{'firma':'A &amp; B','logo':'l.png','ma_telefon':'0664 1'},"
				+ "'bild':[{'url':'img/a.png','text':'Bad'}],'grundriss':[{'url':'img/p.png','text':'Plan'}]}},"
				+ "{'header':{'objid':7002,'objtypeid':204,'created':'2020-03-04 10:00:00','modified':'" + date(-2) + "'},"
				+ "'data':{'kat_204':'Grund','kauf':1,'adresse':{'radius':0},'makler':{}}}]}";
		@SuppressWarnings("unchecked")
		List<EstateDataModel> list = (List<EstateDataModel>) (List<?>) ResponseWrapperImpl.fromApiGsonResult(new Gson().fromJson(json, Sydeto.class)).getResults();
		return list;
	}

	@Test
	public void aReplyBecomesEstatesWithTheirFields() {
		List<EstateDataModel> list = reply("Dachwohnung", date(0));
		EstateDataModel flat = list.get(0), plot = list.get(1);

		// Type 431 with both kat_431 and kat_202 yields two object types, and of these APPARTMENT
		// counts as the more important.
		assertEquals(EnumSet.of(ObjectType.TOP_FLOOR, ObjectType.APPARTMENT), flat.getObjectType());
		assertEquals(ObjectType.APPARTMENT, EstateDataImpl.getMostImportantObjectType(flat.getObjectType()));
		assertEquals(2.5f, flat.getAnzahlzimmer(), 0);
		assertEquals(900.5f, flat.getMietegesamt(), 0);
		assertTrue(flat.isMiete());
		assertEquals("2020-03-04", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(flat.getCreated()));
		// photos first, then floor plans, on the image host
		assertEquals(2, flat.getBilder().size());
		assertEquals(PREVIEW + "img/a.png", flat.getBilder().get(0).getUrl());
		assertEquals("Plan", flat.getBilder().get(1).getTitle());
		// The entity in the firm name comes out decoded.
		assertEquals("A & B", flat.getAgent().getCompany());
		assertEquals(PREVIEW + "l.png", flat.getAgent().getLogo());
		assertEquals(901L, (long) flat.getAdresse().getAreaId());
		// Latitude 48.25 becomes 48250000 in millionths of a degree, within a tolerance of 10.
		assertEquals(48250000, flat.getAdresse().getLatE6(), 10);
		assertTrue(flat.isPresentableOnMap());

		// what the reply leaves out stays null; modified two days ago is not new
		assertNull(plot.getBilder());
		assertNull(plot.getGrundflaeche());
		assertEquals(0L, (long) plot.getAdresse().getRadius());
		// The plot's radius 0 keeps it off the map, while the flat, with radius 1, is presentable.
		assertFalse(plot.isPresentableOnMap());
		assertTrue(flat.isNew());
		assertFalse(plot.isNew());
	}

	@Test
	public void aNewReplyUpdatesTheSameEstateAndKeepsTheDevicesFlags() {
		EstateDataModel first = reply("alt", "2020-03-04 10:00:00").get(0);
		Database.instance().setFavorite(7001, true);
		Database.instance().setContactedPhone(7002, true);
		List<EstateDataModel> again = reply("neu", "2020-03-04 10:00:00");
		// The same objid gives back the object already parsed rather than a new one, so the
		// earlier reference sees the new texts.
		assertSame(first, again.get(0));
		assertEquals("neu", first.getName());
		assertEquals("neu", first.getNaehe());
		assertEquals("neu", first.getKautionFreitext());
		// The favourite stored for 7001 and the phone contact for 7002 are read per estate, so
		// only the plot reports a phone contact.
		assertTrue(first.isInMerkliste());
		assertFalse(first.hasBeenContactedPhone());
		assertTrue(again.get(1).hasBeenContactedPhone());

		// the server's Merkliste clears the favourites it does not hold
		EstateDataImpl.clearOldFavoriteStates(new EstateDataModel[] { again.get(1) });
		assertFalse(first.isInMerkliste());
		assertFalse(Database.instance().isFavorite(7001));
	}
}
