/*
 * Robolectric tests of the estate details screen, opened from a result list or from a map cluster.
 * They check the facts it shows, its actions (dial, share, favourite, video, address map, request)
 * and its image gallery. The static helpers build the state each test needs: search fills the
 * shared result list through the same calls the search settings make, open starts the details
 * screen at an estate's position in that list, and click taps a view by its exact text. Order
 * matters: open resolves an id in the list as it is, so a search whose loaded results contain that
 * id must come first.
 */
package at.sydeto.android.estatesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.estatesearch.view.AreaOverlay;
import at.sydeto.android.estatesearch.view.EstateAddressOverlay;
import at.sydeto.android.estatesearch.view.EstateNeighborhoodOverlay;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsAppBuildingInfoBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceDefaultBuyBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceDefaultLeaseBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceLGBBuyBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceLGBLeaseBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceLandBuyBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceLandLeaseBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFlatInfoBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsHouseInfoBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsLandInfoBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsOfficeInfoBox;
import at.sydeto.android.inserieren.InserierenTest;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.EstateDataModel.ObjectType;
import at.sydeto.android.model.Query;
import at.sydeto.android.model.task.SucheAsyncTask;
import at.sydeto.android.sendscreens.SendRequestActivity;
import at.sydeto.android.sqlite.Database;
import at.sydeto.android.view.SydetoViewPager;

import com.google.android.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Every test runs search before opening details, because all of them read and change the one list
 * returned by SydetoEstateDataList.instance().
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends AppTest {

	/** Runs a search as the search settings hand it to the result list, and waits for its first page. */
	public static SydetoEstateDataList search(ObjectType type, boolean buy) throws Exception {
		// This is the same shared instance that open and the tests read afterwards, so whatever
		// this search loads decides which ids can be opened.
		final SydetoEstateDataList list = SydetoEstateDataList.instance();
		Query q = new Query();
		q.setIsBuyNotRent(buy);
		q.setObjectTypeFilter(type);
		// A fixed sort by actuality, descending, gives the loaded items a stable order, so a
		// neighbour such as pos + 1 in the first test is predictable.
		list.updateSortingParameters(SucheAsyncTask.SortCriteria.ACTUALITY, SucheAsyncTask.SortDirection.DESC);
		// The buy flag and the object type are passed here again, beside the Query that already
		// carries them.
		list.updateQueryString(q, buy, false, 0, type, false);
		waitFor("the results", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the list tells its observers once a second
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				// The wait ends only when loading has stopped and at least one item has arrived.
				// An empty result never satisfies it, so every type and buy pair used must have
				// matching estates.
				return !list.isLoading() && list.getLoadedCount() > 0;
			}
		});
		return list;
	}

	/** Opens the details of a result with the intent that the result list sends. */
	public static SydetoEstateDetailsActivity open(long objid) {
		SydetoEstateDataList list = SydetoEstateDataList.instance();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SydetoEstateDetailsActivity.class);
		// The details screen takes a position, not an id. The id is turned into its index in the
		// loaded list, so the estate must be among the loaded items.
		i.putExtra("estate_data__model_position", list.getPositionOfItem(list.getItemById(objid)));
		i.putExtra("estate_data__data_source", 1);
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// already laid out and showing.
		return Robolectric.buildActivity(SydetoEstateDetailsActivity.class, i).setup().get();
	}

	/** Taps the view below root that shows this text (a tap on a label reaches its clickable row). */
	public static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches case-insensitively and also on part of the text, so the
		// loop below keeps only a view whose whole text equals the one given.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			// Only TextViews are matched by text, so the cast holds for every view in found.
			if (((TextView) v).getText().toString().equals(text)) {
				// Climbs from the label to its first clickable ancestor, such as the row layout
				// that carries the listener.
				while (!v.isClickable()) {
					v = (View) v.getParent();
				}
				assertTrue(v.performClick());
				// Idling the main looper runs whatever the click posted, such as a dialog or a
				// list update, before the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached when no TextView below root shows exactly this text, including when only longer
		// texts contain it.
		throw new AssertionError("no view shows " + text);
	}

	/**
	 * Reads the text of the view with this id. The id must belong to a TextView in the activity's
	 * layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric removes each started intent as it is returned, so successive calls give the
	 * starts in order, and the calls must follow the order of the clicks.
	 */
	private static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	@Test
	public void detailsOfAResultShowTheEstateAndServeItsActions() throws Exception {
		SydetoEstateDataList list = search(ObjectType.APPARTMENT, false);
		final SydetoEstateDetailsActivity a = open(1034);
		String shown = shownText(a.getWindow().getDecorView());
		// A label and its value are matched with a newline between them, for example the total
		// rent label followed by its amount in euros.
		for (String s : new String[] { "Wohnung / Miete", "Sonnige 1.5-Zimmer-Wohnung in Klagenfurt", "Bild 1 von 3",
				"Parkstraße 3", "9020 Klagenfurt", "Gesamtmiete\n522,06 €", "Zimmer\n1,5", "Wohnfläche\n38 m²", "15.3 kWh/m²a",
				"EstatePortalId: 1034", "SYD-01034", "Südost Realbüro", "Stefan Gruber", "+43 664 1200016" }) {
			assertTrue(s + " in\n" + shown, shown.contains(s));
		}
		// Only the shape of the creation date is checked: digits, a dot, digits, a dot, then a
		// four-digit year beginning with 20.
		assertTrue(text(a, R.id.sydeto__estate_details_date_created_txt).matches("\\d+\\.\\d+\\.20\\d\\d"));
		// the estate counts as seen
		assertTrue(list.getItemById(1034).hasShownDetails());

		// call: the dialer, the estate marked as called, the call tracked
		a.findViewById(R.id.sydeto__estate_details_footer_phone).performClick();
		Intent dial = next(a);
		// The phone footer starts the dialer rather than placing the call. The number keeps its
		// spaces inside the tel URI.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+43 664 1200016", dial.getDataString());
		// The database marks the estate as called as soon as the tap happens, so this is asserted
		// at once, while the tracked count on the backend is waited for.
		assertTrue(Database.instance().isContactedPhone(1034));
		waitFor("the tracked call", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.getCallCount(1034) == 1;
			}
		});

		// recommend: a text to share with the estate's link
		click(a.getWindow().getDecorView(), "Weiterempfehlen");
		// The share intent is wrapped in a chooser, so the actual ACTION_SEND intent is read from
		// the chooser's EXTRA_INTENT.
		Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text ends with the estate's page address on its own line, built from the
		// object id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nwww.estate-portal.example/immobilie/1034"));

		// the star adds the estate to the favourites and takes it off again
		CheckBox star = (CheckBox) a.findViewById(R.id.sydeto__estate_details_footer_star);
		// The first tap stores the favourite and shows a confirmation dialog. The second tap
		// removes the favourite again.
		star.performClick();
		assertTrue(Database.instance().isFavorite(1034));
		assertEquals("Objekt gespeichert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		star.performClick();
		assertFalse(Database.instance().isFavorite(1034));

		// the video, the address map
		a.findViewById(R.id.sydeto__estate_details_video).performClick();
		Intent video = next(a);
		// The video address is built on the test backend's port, so it follows the server the app
		// is configured against.
		assertTrue(video.getDataString().endsWith(":" + backend.getPort() + "/video/1034.mp4"));
		a.findViewById(R.id.sydeto__estate_details_address_layout).performClick();
		EstateAddressMapActivity map = follow(a, EstateAddressMapActivity.class);
		// For this estate the map's first overlay is the one that marks the address point.
		assertTrue(((MapView) map.findViewById(R.id.map)).getOverlays().get(0) instanceof EstateAddressOverlay);

		// next and previous step through the result list
		int pos = list.getPositionOfItem(list.getItemById(1034));
		a.findViewById(R.id.sydeto__estate_details_next_btn).performClick();
		assertEquals(list.getItemByPosition(pos + 1).getName(), text(a, R.id.sydeto__estate_details_title));
		a.findViewById(R.id.sydeto__estate_details_prev_btn).performClick();
		// Previous brings back the starting title, so next and previous step through the same list
		// in opposite directions.
		assertEquals("Sonnige 1.5-Zimmer-Wohnung in Klagenfurt", text(a, R.id.sydeto__estate_details_title));
	}

	@Test
	public void eachObjectTypeFillsItsFinanceAndFactsBoxes() throws Exception {
		// Each row holds an object type, buy (true) or rent, an estate id found by that search,
		// the expected finance box class and the expected facts box class.
		Object[][] cases = {
			{ ObjectType.APPARTMENT, true, 1005L, SydetoEstateDetailsFinanceDefaultBuyBox.class, SydetoEstateDetailsFlatInfoBox.class },
			{ ObjectType.APPARTMENT, false, 1034L, SydetoEstateDetailsFinanceDefaultLeaseBox.class, SydetoEstateDetailsFlatInfoBox.class },
			{ ObjectType.HOUSE, true, 1029L, SydetoEstateDetailsFinanceDefaultBuyBox.class, SydetoEstateDetailsHouseInfoBox.class },
			{ ObjectType.ESTATE, true, 1017L, SydetoEstateDetailsFinanceLandBuyBox.class, SydetoEstateDetailsLandInfoBox.class },
			{ ObjectType.ESTATE, false, 1041L, SydetoEstateDetailsFinanceLandLeaseBox.class, SydetoEstateDetailsLandInfoBox.class },
			{ ObjectType.OFFICE, true, 1042L, SydetoEstateDetailsFinanceLGBBuyBox.class, SydetoEstateDetailsOfficeInfoBox.class },
			{ ObjectType.OFFICE, false, 1018L, SydetoEstateDetailsFinanceLGBLeaseBox.class, SydetoEstateDetailsOfficeInfoBox.class },
			{ ObjectType.APPARTMENT_BUILDING, true, 1009L, SydetoEstateDetailsFinanceDefaultBuyBox.class, SydetoEstateDetailsAppBuildingInfoBox.class } };
		String none = RuntimeEnvironment.getApplication().getString(R.string.abstract__no_information_available);
		for (Object[] c : cases) {
			// Each case runs its own search first, because open looks the id up in the list the
			// latest search filled.
			search((ObjectType) c[0], (Boolean) c[1]);
			SydetoEstateDetailsActivity a = open((Long) c[2]);
			ViewGroup info = (ViewGroup) a.findViewById(R.id.sydeto__estatedetails_info_layout);
			// The finance box has to be the second-to-last child of the info layout and the facts
			// box the last, so this test depends on that child order.
			assertEquals(c[3], info.getChildAt(info.getChildCount() - 2).getClass());
			assertEquals(c[4], info.getChildAt(info.getChildCount() - 1).getClass());
			String shown = shownText(info);
			// No field in either box may fall back to the no-information text, so every field
			// these estates show has a value.
			assertFalse(c[2] + " lacks a value:\n" + shown, shown.contains(none));
		}
	}

	@Test
	public void theAddressMapShowsTheAreaTheNeighbourhoodOrThePoint() throws Exception {
		// All three ids are resolved in this single rent search for offices.
		search(ObjectType.OFFICE, false);
		// Each estate id is paired with the overlay class its map must show first: an area, a
		// neighbourhood, or only the address point.
		Object[][] cases = { { 1003L, AreaOverlay.class }, { 1018L, EstateNeighborhoodOverlay.class }, { 1030L, EstateAddressOverlay.class } };
		for (Object[] c : cases) {
			SydetoEstateDetailsActivity a = open((Long) c[0]);
			a.findViewById(R.id.sydeto__estate_details_address_layout).performClick();
			EstateAddressMapActivity map = follow(a, EstateAddressMapActivity.class);
			// Comparing classes exactly rules out subclasses, unlike the instanceof check in the
			// first test.
			assertEquals(c[1], ((MapView) map.findViewById(R.id.map)).getOverlays().get(0).getClass());
		}
	}

	@Test
	public void theGalleryShowsTheGridAndStepsThroughFullImages() throws Exception {
		search(ObjectType.APPARTMENT, false);
		SydetoEstateDetailsActivity a = open(1034);
		// The image-clicked handler is called directly with the image holder, not through a tap.
		a.onImageClicked(a.findViewById(R.id.sydeto__estate_details_image_holder));
		SydetoEstateDetailsGallery g = follow(a, SydetoEstateDetailsGallery.class);
		GridView grid = (GridView) g.findViewById(R.id.sydeto__details_gallery_grid);
		SydetoViewPager full = (SydetoViewPager) g.findViewById(R.id.sydeto__details_gallery_fullimage);
		// Three images, the count the details screen showed as "1 of 3". The third image's address
		// ends with the plan image.
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(((String) grid.getAdapter().getItem(2)).endsWith("img/1034-plan-1.png"));
		// Tapping grid position 1 opens the second image full size and hides the grid.
		grid.performItemClick(null, 1, 1);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(1, full.getCurrentItem());
		click(g.getWindow().getDecorView(), g.getString(R.string.layout__next));
		click(g.getWindow().getDecorView(), g.getString(R.string.layout__next));
		// Starting from index 1, two taps on next end at 2, the last of three images, so next
		// stops at the end instead of wrapping to 0.
		assertEquals(2, full.getCurrentItem());
		click(g.getWindow().getDecorView(), g.getString(R.string.layout__previous));
		assertEquals(1, full.getCurrentItem());
		// Back from a full image returns to the grid instead of finishing the gallery.
		g.onBackPressed();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertFalse(g.isFinishing());

		// a picked document without a row or without a file column is refused as an invalid image
		Robolectric.setupContentProvider(Documents.class, "documents.test");
		// Two rounds: in one the cursor has only the file path column, in the other only the
		// display name column, and neither has a row.
		for (String column : new String[] { MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME }) {
			g.onAddImageClicked(null);
			// Consumes the picker intent the add tap started and answers it with RESULT_OK and a
			// content URI whose last segment is the column name.
			shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://documents.test/" + column)));
			assertEquals("Ungültiges Bild", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// Resetting the dialogs makes the next round's dialog the latest one, so an old dialog
			// cannot satisfy the next check.
			ShadowAlertDialog.reset();
		}
		// Neither refused document was added, so the grid still holds its three images.
		assertEquals(3, grid.getAdapter().getCount());
	}

	/** A document provider's answer: no rows, with the column the URI names. */
	public static class Documents extends InserierenTest.Media {
		/**
		 * Returns a cursor whose only column is named by the URI's last path segment and which has
		 * no rows. All other provider calls come from InserierenTest.Media.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(new String[] { uri.getLastPathSegment() });
		}
	}

	@Test
	public void theImagesOpenTheGalleryAfterTheScreenIsRecreated() throws Exception {
		SydetoEstateDataList list = search(ObjectType.APPARTMENT, false);
		// Builds the same intent as open, but keeps the controller so the activity can be
		// recreated.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SydetoEstateDetailsActivity.class);
		i.putExtra("estate_data__model_position", list.getPositionOfItem(list.getItemById(1034)));
		i.putExtra("estate_data__data_source", 1);
		ActivityController<SydetoEstateDetailsActivity> c = Robolectric.buildActivity(SydetoEstateDetailsActivity.class, i).setup();
		// recreate saves state, destroys the activity and builds a new instance, so c.get() from
		// here on returns the new one.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = (ViewGroup) c.get().findViewById(R.id.sydeto__estate_details_image_holder);
		// The pager in the new instance must have rebuilt its pages, and a tap on the first page
		// must still start the gallery.
		assertTrue(pager.getChildCount() > 0);
		assertTrue(pager.getChildAt(0).performClick());
		follow(c.get(), SydetoEstateDetailsGallery.class);
	}

	@Test
	public void detailsOfAMapClusterStepThroughItAndRequestTheShownEstate() throws Exception {
		SydetoEstateDataList list = search(ObjectType.APPARTMENT, false);
		// The cluster gets the last loaded result first and the first result second, so its order
		// is the reverse of the list's.
		EstateDataModel last = list.getItemByPosition(list.getLoadedCount() - 1);
		EstateDataModel first = list.getItemByPosition(0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SydetoEstateMapList.class);
		// The ids travel as strings under the name of the OBJECT_IDS enum constant.
		i.putExtra(SydetoEstateMapList.IntentKey.OBJECT_IDS.name(), new String[] { "" + last.getObjId(), "" + first.getObjId() });
		SydetoEstateMapList cluster = Robolectric.buildActivity(SydetoEstateMapList.class, i).setup().get();
		// Index 0 of the cluster is the last loaded result, as the title check confirms.
		cluster.showDetails(0);
		SydetoEstateDetailsActivity a = follow(cluster, SydetoEstateDetailsActivity.class);
		assertEquals(last.getName(), text(a, R.id.sydeto__estate_details_title));
		a.findViewById(R.id.sydeto__estate_details_next_btn).performClick();
		assertEquals(first.getName(), text(a, R.id.sydeto__estate_details_title));
		// Next moves within the cluster's two ids, not through the whole result list, and it is
		// disabled on the last of them.
		assertFalse(a.findViewById(R.id.sydeto__estate_details_next_btn).isEnabled());

		click(a.getWindow().getDecorView(), "Anfrage senden");
		SendRequestActivity request = follow(a, SendRequestActivity.class);
		((TextView) request.findViewById(R.id.sydeto__send_request_first_name_text)).setText("Eva");
		((TextView) request.findViewById(R.id.sydeto__send_request_last_name_text)).setText("Lang");
		((TextView) request.findViewById(R.id.sydeto__send_request_email_text)).setText("eva@example.at");
		((TextView) request.findViewById(R.id.sydeto__send_request_phone_text)).setText("0664 1");
		// The form's name, email and phone fields are filled before sending, because the request
		// needs them.
		click(request.getWindow().getDecorView(), "Senden");
		waitFor("the request", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.getRequests().size() == 1;
			}
		});
		Map<String, String> sent = backend.getRequests().get(0);
		// The request names the estate shown at the time of sending, the cluster's second one,
		// under OID.
		assertEquals("" + first.getObjId(), sent.get("OID"));
	}
}
