/*
 * Exercises the Inserieren section end to end against the test backend: offer and search listings
 * are created, edited, deactivated, activated and deleted, and the own-listings fragment reflects
 * each change. Screens pass work on through started activities and their results. A test therefore
 * builds or follows the next started activity, acts on it, and hands its result back to the screen
 * that started it. Listings made directly through the tasks appear only after the main activity is
 * restarted, which makes the fragment reload. A content provider stands in for the media store, so
 * picker results carry content URIs that resolve to files the tests wrote themselves.
 */
package at.sydeto.android.inserieren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;
import android.view.ViewGroup;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.estatesearch.SydetoEstateDetailsGallery;
import at.sydeto.android.estatesearch.SydetoEstateSearchSettingsLocationTextSearchActivity;
import at.sydeto.android.estatesearch.view.SydetoAutoCompleteTextView;
import at.sydeto.android.inserieren.fragments.SydetoInserierenFragment;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;
import at.sydeto.android.sendscreens.SendRequestSalutationActivity;
import at.sydeto.android.inserieren.model.SydetoBieteInserierenDataList;
import at.sydeto.android.inserieren.model.SydetoBieteInserierenOneEstate;
import at.sydeto.android.inserieren.model.SydetoSucheInserierenDataList;
import at.sydeto.android.model.AdvertisementDataModel;
import at.sydeto.android.model.ResultModel;
import at.sydeto.android.model.task.CreateUpdateBieteInseratAsyncTask;
import at.sydeto.android.model.task.CreateUpdateBieteInseratAsyncTask.CreateUpdateBieteInseratParam;
import at.sydeto.android.model.task.CreateUpdateSucheInseratAsyncTask;
import at.sydeto.android.model.task.CreateUpdateSucheInseratAsyncTask.CreateUpdateSucheInseratParam;
import at.sydeto.android.model.task.DeActivateBieteInseratAsyncTask;
import at.sydeto.android.model.task.GetInserateAsyncTask;
import at.sydeto.android.settings.SydetoSettingsActivity;
import at.sydeto.android.inserieren.view.SydetoInserierenListItem;
import at.sydeto.android.view.SydetoViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InserierenTest extends AppTest {

	/** The device's media store as far as the pickers' results need it: a file for a content URI. */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the DATA column is offered; the projection, selection and order are ignored.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picked file: its content URI. */
	static Uri media(String name, String content) throws Exception {
		Robolectric.setupContentProvider(Media.class, "media.test");
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		// The stream is closed before the URI is returned, so the file is complete when a picker
		// result uses it.
		out.close();
		return Uri.parse("content://media.test" + f.getAbsolutePath());
	}

	static void idle() {
		// Runs everything queued on the main looper, such as fragment transactions and posted UI
		// updates, before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logged in as the settings screen leaves it, before the app's first request. */
	static void loggedIn() {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so an activity built afterwards already sees the e-mail,
		// password and logged-in flag.
		app.getSharedPreferences(app.getString(R.string.abstract__sett_key), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.abstract__email_key), "demo@example.at")
				.putString(app.getString(R.string.abstract__password_key), "demo123")
				.putBoolean(app.getString(R.string.abstract__logged_in_key), true).commit();
	}

	/** Shows the Inserieren fragment through its row in the main screen's drawer. */
	static SydetoInserierenFragment showInserieren(SydetoAppDrawerActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.sydeto_app_drawer_left_drawer);
		// Row 2 of the drawer; the idle lets the fragment transaction finish before the lookup by
		// tag, which gives null if nothing was added.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		idle();
		return (SydetoInserierenFragment) main.getSupportFragmentManager().findFragmentByTag("advert_fragment_tag");
	}

	/** Hands the result of a finished activity back to the one that started it. */
	static void back(Activity from, Activity to) {
		// The first idle lets a pending finish take effect. The result code and intent of from are
		// then delivered to to's onActivityResult, and the second idle lets to act on them.
		idle();
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	static void reload(ActivityController<?> c, final SydetoInserierenFragment f, final String shown) throws Exception {
		// The full stop and resume cycle makes the fragment load its list again.
		c.pause().stop().restart().start().resume();
		waitFor(shown, new Callable<Boolean>() {
			public Boolean call() {
				// The loading indicator must be gone, and the whole shown text must match; (?s)
				// lets "." cross newlines, so ".*Baugrund\ngültig bis.*" finds the line pair
				// anywhere.
				return f.getView().findViewById(R.id.sydeto__inserieren_wait_for_results).getVisibility() == View.GONE
						&& shownText(f.getView()).matches("(?s)" + shown);
			}
		});
	}

	/**
	 * After a delete: the reloaded list shows the kept listing (a failed load clears the list) and
	 * not the deleted one, and the backend lists only the kept one among the user's own listings.
	 */
	static void deleted(ActivityController<?> c, SydetoInserierenFragment f, GetInserateAsyncTask.AdvertisementType type, String gone, String kept) throws Exception {
		// The lookahead (?!.*gone) at the start rejects the text if the deleted name occurs
		// anywhere, and the kept name must stand on its own line; a gone of "Suche Haus" therefore
		// also rejects "Suche Haus in Graz".
		reload(c, f, "(?!.*" + gone + ").*\n" + kept + "\n.*");
		List<String> names = new ArrayList<String>();
		// execute().get() blocks until the backend answers, and only the kept listing may remain
		// among the user's own listings of this type.
		for (ResultModel listing : new GetInserateAsyncTask(c.get(), type).execute().get().getResults()) {
			names.add(((AdvertisementDataModel) listing).getName());
		}
		assertEquals("[" + kept + "]", names.toString());
	}

	/** A search listing of the logged-in user in Graz, made through the app's task. */
	static void searchListing(Context context, String name) throws Exception {
		CreateUpdateSucheInseratParam s = new CreateUpdateSucheInseratParam();
		s.name = name;
		s.objektartliste = "201";
		s.location = 601;
		s.moebliert = 0;
		// get() blocks on the task, so the listing exists on the backend when this returns, but
		// the fragment shows it only after a reload.
		assertEquals(CreateUpdateSucheInseratAsyncTask.ReturnCode.OK, new CreateUpdateSucheInseratAsyncTask(context, s).execute().get());
	}

	/** An offer listing of the logged-in user, made through the app's task; n images. */
	static void offer(String name, int images) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		CreateUpdateBieteInseratParam p = new CreateUpdateBieteInseratParam();
		p.objektartliste = "204";
		p.vkatid = 601;
		p.name = name;
		p.kauf = true;
		p.grundflaeche = 800f;
		p.verbaubare_flaeche = 300f;
		p.kaufpreis = 120000f;
		p.strasse = "";
		p.beschreibung = "";
		p.vorname = "Anna";
		p.nachname = "Muster";
		// The video is passed as the full content URI string, whereas the images below are plain
		// file paths.
		p.video = media("v.mp4", "video").toString();
		p.bilder = new ArrayList<String>();
		// Each image gets its own file name and content, b0.png, b1.png and so on; with 0 images
		// the list stays empty.
		for (int i = 0; i < images; i++) {
			p.bilder.add(media("b" + i + ".png", "image " + i).getPath());
		}
		assertEquals(CreateUpdateBieteInseratAsyncTask.ReturnCode.OK, new CreateUpdateBieteInseratAsyncTask(app, p).execute().get());
	}

	/** Picks a place through the text search that the screen opened. */
	static void place(Activity screen, String text) throws Exception {
		// The screen must already have started the place search; the new activity is taken from
		// its next started activity.
		final SydetoEstateSearchSettingsLocationTextSearchActivity search = follow(screen, SydetoEstateSearchSettingsLocationTextSearchActivity.class);
		final SydetoAutoCompleteTextView city = (SydetoAutoCompleteTextView) search.findViewById(R.id.sydeto__estatesearchsettings_location_textsearch__newcity_text);
		city.setText(text);
		waitFor("suggestions", new Callable<Boolean>() {
			public Boolean call() {
				// Suggestions are ready only once the view is no longer updating and its adapter
				// holds a non-null first item; acting earlier would find nothing to pick.
				return !city.isUpdating() && city.getAdapter().getCount() > 0 && city.getAdapter().getItem(0) != null;
			}
		});
		// The editor action must leave the search finished with its result, which back() checks
		// before handing it to the screen.
		city.onEditorAction(EditorInfo.IME_ACTION_NONE);
		back(search, screen);
	}

	/** Chooses a row in the latest spinner dialog and accepts it. */
	static void choose(int spinner, int position) {
		// The latest dialog must be the one opened by the filter just clicked; setting the spinner
		// alone does nothing until the positive button accepts it.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) d.findViewById(spinner)).setSelection(position);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens a listing from the fragment's list, as a tap on its row does. */
	static <T extends Activity> ActivityController<T> open(SydetoAppDrawerActivity main, SydetoInserierenFragment f, String name, Class<T> type) {
		ArrayList<View> rows = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the name, ignoring case, and the
		// first match is taken, so the name should be unique among shown listings; get(0) throws
		// when nothing matches.
		f.getView().findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT);
		View row = rows.get(0);
		// Climbs from the matching text view to its list item; the click goes to the item's
		// parent, the row that handles taps.
		while (!(row instanceof SydetoInserierenListItem)) {
			row = (View) row.getParent();
		}
		((View) row.getParent()).performClick();
		// The activity is built from the intent the tap started, so it opens the tapped listing.
		return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup();
	}

	static void finished(final Activity a) throws Exception {
		// A screen that sends a listing finishes only after its request returns, so this waits
		// rather than checking once.
		waitFor("the screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void ownListingsWithStatusAndRuntimeAfterLoginFromTheInfoDialog() throws Exception {
		ActivityController<SydetoAppDrawerActivity> c = Robolectric.buildActivity(SydetoAppDrawerActivity.class).setup();
		SydetoInserierenFragment f = showInserieren(c.get());
		// Without a login, showing the fragment opens an info dialog, and its positive button
		// leads to the settings screen.
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		final SydetoSettingsActivity settings = follow(c.get(), SydetoSettingsActivity.class);
		((EditText) settings.findViewById(R.id.sydeto__settings_email_text)).setText("demo@example.at");
		((EditText) settings.findViewById(R.id.sydeto__settings_password_text)).setText("demo123");
		settings.onLoginClicked(null);
		waitFor("login", new Callable<Boolean>() {
			public Boolean call() {
				// The login is asynchronous; it counts as done once the settings screen shows
				// "angemeldet".
				return shownText(settings.getWindow().getDecorView()).contains("angemeldet");
			}
		});
		// the login reaches the shown fragment: its buttons now open the listing screens
		f.getView().findViewById(R.id.sydeto_inserieren_biete_layout).performClick();
		assertEquals(SydetoBieteInseratActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// These listings are made through the tasks after the login, so the fragment lists them
		// only after the reload below.
		offer("Baugrund", 0);
		offer("Altbau", 0);
		searchListing(c.get(), "Suche Haus");
		// Altbau, created second, is listed above Baugrund; each line has a runtime date of digits
		// and dots followed by "kostenlos".
		reload(c, f, ".*Meine Biete-Inserate\nAltbau\ngültig bis [\\d.]+ kostenlos\nBaugrund\ngültig bis [\\d.]+ kostenlos\n.*Suche Haus\ngültig bis.*");
		// Item 0 of the stored offer list is the first shown offer, Altbau, which is the one the
		// next reload expects as inactive; the final false makes the task deactivate it.
		long id = SydetoBieteInserierenDataList.instance().getItems().get(0).getObjId();
		assertEquals(DeActivateBieteInseratAsyncTask.ReturnCode.OK,
				new DeActivateBieteInseratAsyncTask(c.get(), "demo@example.at", "demo123", id, false).execute().get());
		reload(c, f, ".*Altbau\nInaktiv kostenlos\nBaugrund\ngültig bis.*");
	}

	@Test
	public void offerListingIsReleasedAndListed() throws Exception {
		loggedIn();
		ActivityController<SydetoAppDrawerActivity> c = Robolectric.buildActivity(SydetoAppDrawerActivity.class).setup();
		SydetoInserierenFragment f = showInserieren(c.get());
		f.getView().findViewById(R.id.sydeto_inserieren_biete_layout).performClick();
		// The offer screen is built from the intent the fragment's button started.
		ActivityController<SydetoBieteInseratActivity> bc = Robolectric.buildActivity(SydetoBieteInseratActivity.class,
				shadowOf(c.get()).getNextStartedActivity()).setup();
		SydetoBieteInseratActivity biete = bc.get();
		biete.onObjectTypeFilterClicked(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // Grundstücke
		((EditText) biete.findViewById(R.id.sydeto__biete_inserat__edit_name_edit)).setText("Baugrund in Graz");
		((EditText) biete.findViewById(R.id.sydeto__biete_inserat_space_ground_text)).setText("800");
		((EditText) biete.findViewById(R.id.sydeto__biete_inserat_space_build_text)).setText("300");
		((EditText) biete.findViewById(R.id.sydeto__biete_inserat_buy_price_text)).setText("120000");
		biete.onSelectLocationClicked(null);
		place(biete, "Graz");
		// an image through the gallery in edit mode, a video, the salutation
		biete.onSelectImagesClicked(null);
		// In edit mode the add button starts a picker, whose result is faked with a media URI that
		// the provider resolves to a file.
		SydetoEstateDetailsGallery gallery = follow(biete, SydetoEstateDetailsGallery.class);
		gallery.onAddImageClicked(null);
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(media("a.png", "image a")));
		gallery.onAcceptClicked(null);
		back(gallery, biete);
		biete.onSelcectVideoClicked(null);
		// The video picker gets the same kind of fake result, delivered straight to the form.
		shadowOf(biete).receiveResult(shadowOf(biete).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(media("v.mp4", "video")));
		biete.onSalutationClicked(null);
		// No result is handed back from the salutation screen; the restart cycle below is what
		// makes the form show the choices, and the stored listing later reads "Herr".
		follow(biete, SendRequestSalutationActivity.class).onManClicked(null);
		bc.pause().stop().restart().start().resume();
		// "Bilder\n1" counts the one image taken through the gallery.
		assertTrue(shownText(biete.getWindow().getDecorView()).contains("Bilder\n1\nVideo\nVideo-Link entfernen\n"));
		biete.findViewById(R.id.sydeto__biete_inserat_next_btn).performClick();
		SydetoBieteInseratPreviewActivity preview = follow(biete, SydetoBieteInseratPreviewActivity.class);
		// The lookahead rules out any "Zimmer" text for this object type; the preview formats the
		// price as 120.000,00 €, while the edit form later shows the raw 120000.0.
		assertTrue(shownText(preview.getWindow().getDecorView()).matches("(?s)(?!.*Zimmer)Baugrund in Graz\n.*Graz\nVideo ansehen\n.*120.000,00 €\n.*Verbaubare Fläche\n300 m²\n.*Anna Muster\n.*"));
		// The preview's button releases the listing; the preview finishes when the request
		// returns, and its result then makes the form finish too.
		preview.findViewById(R.id.sydeto__biete_inserat_next_btn).performClick();
		finished(preview);
		back(preview, biete);
		assertTrue(biete.isFinishing());
		reload(c, f, ".*Meine Biete-Inserate\nBaugrund in Graz\ngültig bis.*");
		// This is the only offer in this test, so item 0 is the one just released.
		AdvertisementDataModel stored = SydetoBieteInserierenDataList.instance().getItems().get(0);
		assertEquals("Herr", stored.getContactSalutation());
		assertEquals(300f, stored.getVerbaubareflaeche(), 0f);
		assertEquals(1, stored.getBilder().size());
		assertTrue(stored.getVideo() != null);
		assertEquals("[ESTATE]", String.valueOf(stored.getObjectType()));
		SydetoBieteInseratActivity edit = open(c.get(), f, "Baugrund in Graz", SydetoBieteInseratActivity.class).get();
		// The edit form shows the stored values unformatted, for example 300.0 for the buildable
		// area.
		assertTrue(shownText(edit.getWindow().getDecorView()).matches("(?s).*Grundstücke\nÜberschrift\n.*Verbaubare Fläche\n300.0\n.*"));
	}

	@Test
	public void offerListingIsEditedWithItsImagesDeactivatedActivatedAndDeleted() throws Exception {
		loggedIn();
		offer("Baugrund", 5);
		offer("Altbau", 0);
		ActivityController<SydetoAppDrawerActivity> c = Robolectric.buildActivity(SydetoAppDrawerActivity.class).setup();
		SydetoInserierenFragment f = showInserieren(c.get());
		reload(c, f, ".*Baugrund\ngültig bis.*");
		final SydetoBieteInseratActivity edit = open(c.get(), f, "Baugrund", SydetoBieteInseratActivity.class).get();
		// The images of an edited listing load asynchronously; the form shows "Bilder\n5" only
		// once all five arrive.
		waitFor("the images", new Callable<Boolean>() {
			public Boolean call() {
				return shownText(edit.getWindow().getDecorView()).contains("Bilder\n5\n");
			}
		});
		assertTrue(shownText(edit.getWindow().getDecorView()).matches("(?s)Inserat bearbeiten\n.*Grundstücke\nÜberschrift\nBaugrund\n.*Grundfläche\n800.0\nVerbaubare Fläche\n300.0\n.*Graz\n.*120000.0\n.*"));
		edit.findViewById(R.id.sydeto__biete_inserat_next_btn).performClick();
		SydetoBieteInseratPreviewActivity preview = follow(edit, SydetoBieteInseratPreviewActivity.class);
		// The preview pages through all five images, and in edit mode its button reads
		// "Aktualisieren".
		assertTrue(shownText(preview.getWindow().getDecorView()).matches("(?s).*Bild 1 von 5\n.*Verbaubare Fläche\n300 m²\n.*Aktualisieren\n.*"));
		preview.findViewById(R.id.sydeto__biete_inserat_next_btn).performClick();
		finished(preview);
		// deactivate, activate, delete, each from the list
		SydetoBieteInseratActivity again = open(c.get(), f, "Baugrund", SydetoBieteInseratActivity.class).get();
		// Deactivating finishes the form; the list then shows the listing as inactive.
		again.findViewById(R.id.sydeto__biete_inserat_deactivate_btn).performClick();
		finished(again);
		reload(c, f, ".*Baugrund\nInaktiv kostenlos\n.*");
		again = open(c.get(), f, "Baugrund", SydetoBieteInseratActivity.class).get();
		assertTrue(shownText(again.getWindow().getDecorView()).contains("Video\nVideo-Link entfernen\n"));
		// An inactive listing hides the deactivate button, and the activate button takes its place
		// in the next step.
		assertEquals(View.GONE, again.findViewById(R.id.sydeto__biete_inserat_deactivate_btn).getVisibility());
		again.findViewById(R.id.sydeto__biete_inserat_activate_btn).performClick();
		finished(again);
		reload(c, f, ".*Baugrund\ngültig bis.*");
		again = open(c.get(), f, "Baugrund", SydetoBieteInseratActivity.class).get();
		// Deleting finishes the form; deleted() then checks that Altbau, made in the setup, is the
		// only one left.
		again.findViewById(R.id.sydeto__biete_inserat_delete_btn).performClick();
		finished(again);
		deleted(c, f, GetInserateAsyncTask.AdvertisementType.OFFER, "Baugrund", "Altbau");
	}

	@Test
	public void searchListingIsReleasedEditedAndDeleted() throws Exception {
		loggedIn();
		// This earlier search listing is the one that must survive the delete at the end.
		searchListing(RuntimeEnvironment.getApplication(), "Suche Wohnung");
		ActivityController<SydetoAppDrawerActivity> c = Robolectric.buildActivity(SydetoAppDrawerActivity.class).setup();
		SydetoInserierenFragment f = showInserieren(c.get());
		f.getView().findViewById(R.id.sydeto_inserieren_suche_layout).performClick();
		SydetoSucheInseratActivity suche = follow(c.get(), SydetoSucheInseratActivity.class);
		suche.onObjectTypeFilterClicked(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Häuser
		((EditText) suche.findViewById(R.id.sydeto__suche_inserat__edit_name_edit)).setText("Suche Haus in Graz");
		((EditText) suche.findViewById(R.id.sydeto__suche_inserat__edit_text_edit)).setText("mit Garten");
		suche.onLocationFilterClicked(null);
		place(suche, "Graz");
		suche.onPriceRentFilterClicked(null);
		choose(R.id.abstract__one_choice_dialog__spinner, 3); // bis € 500
		suche.onSpaceUseFilterClicked(null);
		choose(R.id.abstract__two_choices_dialog__first_spinner, 3); // ab 50 m²
		suche.onRoomsFilterClicked(null);
		choose(R.id.abstract__one_choice_dialog__spinner, 4); // ab 2,5
		suche.onFurnishedClicked(null);
		SydetoInserierenMoebliertActivity furnished = follow(suche, SydetoInserierenMoebliertActivity.class);
		((ViewGroup) furnished.findViewById(R.id.sydeto__inserieren_moeblierung__contetnbox_container)).getChildAt(2).performClick();
		back(furnished, suche);
		((ToggleButton) suche.findViewById(R.id.sydeto__estatesearchsettings__must_have_garden__toggle)).setChecked(true);
		// A snapshot of the form as sent; the edit form must later show the same text apart from
		// the button labels.
		String form = shownText(suche.getWindow().getDecorView());
		suche.findViewById(R.id.sydeto__suche_inserat_next_btn).performClick();
		finished(suche);
		reload(c, f, ".*Meine Such-Inserate\nSuche Haus in Graz\ngültig bis.*");
		assertEquals("[HOUSE]", String.valueOf(SydetoSucheInserierenDataList.instance().getItems().get(0).getObjectType()));
		// the stored listing fills the form as it was sent
		SydetoSucheInseratActivity edit = open(c.get(), f, "Suche Haus in Graz", SydetoSucheInseratActivity.class).get();
		// Only the release button's label changes, and the edit form adds a delete button;
		// everything else must come back as it was sent.
		assertEquals(form.replace("Veröffentlichen", "Aktualisieren"), shownText(edit.getWindow().getDecorView()).replace("Löschen\n", ""));
		// "2[.,]5" accepts either decimal separator for the room count.
		assertTrue(form.matches("(?s).*Häuser\n.*Graz\n.*bis € 500\n.*ab 50m²\n.*Zimmer\n2[.,]5\n.*teilmöbliert\n.*"));
		edit.findViewById(R.id.sydeto__suche_inserat_next_btn).performClick();
		finished(edit);
		reload(c, f, ".*Suche Haus in Graz\n.*");
		edit = open(c.get(), f, "Suche Haus in Graz", SydetoSucheInseratActivity.class).get();
		edit.findViewById(R.id.sydeto__suche_inserat_delete_btn).performClick();
		finished(edit);
		// The gone name "Suche Haus" also rejects "Suche Haus in Graz", and the kept "Suche
		// Wohnung" does not contain it.
		deleted(c, f, GetInserateAsyncTask.AdvertisementType.SEARCH, "Suche Haus", "Suche Wohnung");
	}

	// Search listing contact: no stored name or phone leaves the fields empty, so the
	// release is refused rather than sending their hint; typed contact survives the salutation screen.
	@Test
	public void searchListingContactSendsNoHintAndKeepsWhatWasTyped() throws Exception {
		loggedIn();
		ActivityController<SydetoSucheInseratActivity> sc = Robolectric.buildActivity(SydetoSucheInseratActivity.class).setup();
		SydetoSucheInseratActivity suche = sc.get();
		((EditText) suche.findViewById(R.id.sydeto__suche_inserat__edit_name_edit)).setText("Suche Wohnung in Graz");
		suche.onLocationFilterClicked(null);
		place(suche, "Graz");
		// Nothing supplies a stored name or phone, so the contact fields are empty and the release
		// is refused with the general message.
		suche.findViewById(R.id.sydeto__suche_inserat_next_btn).performClick();
		assertEquals("Es sind nicht alle benötigten Felder ausgefüllt.",
				String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		((EditText) suche.findViewById(R.id.sydeto__suche_inserat_first_name_text)).setText("Eva");
		((EditText) suche.findViewById(R.id.sydeto__suche_inserat_last_name_text)).setText("Huber");
		((EditText) suche.findViewById(R.id.sydeto__suche_inserat_phone_text)).setText("0664 1");
		suche.onSalutationClicked(null);
		follow(suche, SendRequestSalutationActivity.class).onWomanClicked(null);
		// The restart after the salutation screen must keep the typed contact fields and show the
		// chosen salutation among them.
		sc.pause().stop().restart().start().resume();
		assertTrue(shownText(suche.getWindow().getDecorView()).contains("\nFrau\nEva\nHuber\n0664 1\n"));
		suche.findViewById(R.id.sydeto__suche_inserat_next_btn).performClick();
		finished(suche);
		// This is the only search listing in this test, so result 0 is the one just sent.
		AdvertisementDataModel sent = (AdvertisementDataModel) new GetInserateAsyncTask(suche,
				GetInserateAsyncTask.AdvertisementType.SEARCH).execute().get().getResults().get(0);
		assertEquals("Frau Eva Huber 0664 1", sent.getContactSalutation() + " " + sent.getContactFirstName() + " "
				+ sent.getContactLastName() + " " + sent.getContactTelephone());
	}

	// Offer form, preview and gallery.
	@Test
	public void offerFormLeavesMissingContactDataEmptyAndKeepsWhatWasTyped() throws Exception {
		loggedIn();
		ActivityController<SydetoBieteInseratActivity> bc = Robolectric.buildActivity(SydetoBieteInseratActivity.class).setup();
		SydetoBieteInseratActivity biete = bc.get();
		EditText first = (EditText) biete.findViewById(R.id.sydeto__biete_inserat_contact_first_name_text);
		// Concatenating both contact fields gives "" only if each one is empty, rather than
		// showing a hint or a stored value.
		assertEquals("", first.getText().toString() + ((EditText) biete.findViewById(R.id.sydeto__biete_inserat_contact_last_name_text)).getText());
		first.setText("Berta");
		// The typed first name must survive the restart cycle.
		bc.pause().stop().restart().start().resume();
		assertEquals("Berta", first.getText().toString());
		biete.findViewById(R.id.sydeto__biete_inserat_next_btn).performClick();
		Context app = RuntimeEnvironment.getApplication();
		android.content.SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
		// The click stores the contact names; the expected "Berta/" shows the last name stored as
		// an empty string, since a null would read "Berta/null".
		assertEquals("Berta/", prefs.getString(app.getString(R.string.abstract__first_name_key), null) + "/" + prefs.getString(app.getString(R.string.abstract__last_name_key), null));
	}

	@Test
	public void offerEditClearsAFieldDropsAnUnreadableNumberAndKeepsTheListedTypes() throws Exception {
		loggedIn();
		// No object type is set on purpose, so the stored listing starts without one.
		CreateUpdateBieteInseratParam p = new CreateUpdateBieteInseratParam();
		p.vkatid = 601;
		p.name = "Ohne Objektart";
		p.kauf = true;
		p.kaufpreis = 99000f;
		p.strasse = "";
		p.beschreibung = "";
		p.vorname = "Anna";
		p.nachname = "Muster";
		assertEquals(CreateUpdateBieteInseratAsyncTask.ReturnCode.OK, new CreateUpdateBieteInseratAsyncTask(RuntimeEnvironment.getApplication(), p).execute().get());
		ActivityController<SydetoAppDrawerActivity> c = Robolectric.buildActivity(SydetoAppDrawerActivity.class).setup();
		SydetoInserierenFragment f = showInserieren(c.get());
		reload(c, f, ".*Ohne Objektart\ngültig bis.*");
		SydetoBieteInseratActivity edit = open(c.get(), f, "Ohne Objektart", SydetoBieteInseratActivity.class).get();
		((EditText) edit.findViewById(R.id.sydeto__biete_inserat_buy_price_text)).setText("");
		((EditText) edit.findViewById(R.id.sydeto__biete_inserat_rooms_text)).setText("2,5");
		edit.findViewById(R.id.sydeto__biete_inserat_next_btn).performClick();
		follow(edit, SydetoBieteInseratPreviewActivity.class);
		CreateUpdateBieteInseratParam sent = SydetoBieteInserierenOneEstate.instance().getParams();
		// The cleared price is sent as null, and the room count "2,5" is dropped as null rather
		// than being parsed.
		assertEquals("202 null null", sent.objektartliste + " " + sent.kaufpreis + " " + sent.anzahl_zimmer);
		// The listed object types stay empty, as they were stored.
		assertEquals("[]", String.valueOf(SydetoBieteInserierenDataList.instance().getItems().get(0).getObjectType()));
	}

	@Test
	public void offerGalleryShowsAndDeletesTheTappedImage() throws Exception {
		String a = media("a.png", "image a").getPath();
		String b = media("b.png", "image b").getPath();
		// The gallery opens in edit mode with two file paths given as the image extra.
		SydetoBieteInseratGallery gallery = Robolectric.buildActivity(SydetoBieteInseratGallery.class,
				new Intent(RuntimeEnvironment.getApplication(), SydetoBieteInseratGallery.class)
						.putExtra(SydetoBieteInseratGallery.IMAGE_MODE_EXTRA, SydetoBieteInseratGallery.MODE_EDIT)
						.putExtra(SydetoBieteInseratGallery.IMAGE_URI_EXTRA, new String[] { a, b })).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.sydeto__biete_inserat_gallery_grid);
		// Tapping grid item 1 opens the full-size pager at that same index.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		idle();
		SydetoViewPager pager = (SydetoViewPager) gallery.findViewById(R.id.sydeto__biete_inserat_gallery_fullimage);
		assertEquals(1, pager.getCurrentItem());
		gallery.onRemoveImageClicked(null);
		// Removing the shown image leaves one page in the pager.
		assertEquals(1, pager.getChildCount());
		gallery.onAcceptClicked(null);
		// The result carries only the remaining path, in the same extra used for input.
		assertEquals("[" + a + "]", Arrays.toString(shadowOf(gallery).getResultIntent().getStringArrayExtra(SydetoBieteInseratGallery.IMAGE_URI_EXTRA)));
	}
}
