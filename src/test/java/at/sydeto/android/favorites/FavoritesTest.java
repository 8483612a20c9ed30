/*
 * Tests the favourites screen in two modes: logged out, where favourites live only in the device
 * database, and logged in, where they follow the backend's list. Each test runs a search through
 * DetailsTest.search, stars estates in their details, then opens the favourites from the drawer.
 * openFavourites and findList store the controller, activity, fragment and list in fields that the
 * later helpers use. So these must run first, and findList must run again after a recreate.
 * Progress is read from the SydetoFavoritesDataList singleton and the Database flags.
 */
package at.sydeto.android.favorites;

import static at.sydeto.android.estatesearch.DetailsTest.open;
import static at.sydeto.android.estatesearch.DetailsTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.estatesearch.SydetoEstateDetailsActivity;
import at.sydeto.android.favorites.model.SydetoFavoritesDataList;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.EstateDataModel.ObjectType;
import at.sydeto.android.sendscreens.SendRequestActivity;
import at.sydeto.android.sqlite.Database;

import java.util.concurrent.Callable;

import pepper.android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTest {

	/**
	 * Kept so a test can recreate the same activity; main and the views below are then looked up
	 * again.
	 */
	private ActivityController<SydetoAppDrawerActivity> controller;
	private SydetoAppDrawerActivity main;
	private SydetoFavoritesFragment fragment;
	private ListView list;

	/** Stars the estates in their details. */
	private static void star(long... objids) {
		for (long objid : objids) {
			SydetoEstateDetailsActivity details = open(objid);
			// A fresh details screen is opened for each id before its star is clicked.
			details.findViewById(R.id.sydeto__estate_details_footer_star).performClick();
		}
	}

	/** Opens the favourites from the drawer menu of the main screen, and waits for n rows. */
	private void openFavourites(int rows) throws Exception {
		// Built without extras, as a plain start of the main screen.
		controller = Robolectric.buildActivity(SydetoAppDrawerActivity.class).setup();
		main = controller.get();
		ListView menu = (ListView) main.findViewById(R.id.sydeto_app_drawer_left_drawer);
		// Drawer position 1 opens the favourites; the click handler works with a null view.
		menu.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		findList(rows);
	}

	private void findList(int rows) throws Exception {
		// Looked up on every call, so after a recreate the new fragment and list are used.
		fragment = (SydetoFavoritesFragment) main.getSupportFragmentManager().findFragmentByTag("favorites_fragment_tag");
		list = (ListView) fragment.getView().findViewById(R.id.sydeto__favouritesactivity_list);
		waitForRows(rows);
	}

	private void waitForRows(final int rows) throws Exception {
		waitFor(rows + " favourites", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list only has to be visible when rows are expected, since an empty list may
				// give way to the empty view.
				return !SydetoFavoritesDataList.instance().isLoading() && list.getAdapter().getCount() == rows
						&& (rows == 0 || list.getVisibility() == View.VISIBLE);
			}
		});
	}

	private void menu(int id) {
		// Fails the test if no menu item with this id handles the click.
		assertTrue(shadowOf(main).clickMenuItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-clicks a row and picks an entry of its options dialog (0 recommend, 1 delete). */
	private void longClick(int row, int option) {
		// Calls the listener directly with a null view; position and id are both the row index.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(options).clickOnItem(option);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loggedOutTheFavouritesAreKeptOnTheDevice() throws Exception {
		search(ObjectType.APPARTMENT, false);
		// Starred while logged out, these three become device favourites.
		star(1034, 1007, 1001);
		assertTrue(Database.instance().isFavorite(1007));
		openFavourites(3);
		// logged out, the list explains once that the favourites stay on this device
		DialogFragment info = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("SYDETO_INFORMATION");
		((AlertDialog) info.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Ids are read in the list's own order, which the mail link below must follow.
		EstateDataModel first = SydetoFavoritesDataList.instance().getItemByPosition(0);
		final long id = first.getObjId(), other = SydetoFavoritesDataList.instance().getItemByPosition(1).getObjId(),
				third = SydetoFavoritesDataList.instance().getItemByPosition(2).getObjId();

		// details mode: a row opens the details from the favourites
		list.performItemClick(null, 1, 1);
		// follow opens the started details activity so its title can be compared.
		SydetoEstateDetailsActivity details = follow(main, SydetoEstateDetailsActivity.class);
		assertEquals(SydetoFavoritesDataList.instance().getItemByPosition(1).getName(),
				((android.widget.TextView) details.findViewById(R.id.sydeto__estate_details_title)).getText().toString());

		// contacts mode: a row offers to call or to send a request
		assertFalse(shownText(list.getAdapter().getView(0, null, list)).contains(first.getAgent().getMaPhone()));
		// The switch shows the agent's phone in the rows and turns a row click into the contact
		// dialog.
		fragment.getView().findViewById(R.id.sydeto__favoritesactivity_contact_switch).performClick();
		assertTrue(shownText(list.getAdapter().getView(0, null, list)).contains(first.getAgent().getMaPhone()));
		list.performItemClick(null, 0, 0);
		Dialog contact = ShadowDialog.getLatestDialog();
		contact.findViewById(R.id.sydeto__contact_options_dialog_call_btn).performClick();
		// The call goes out as a tel: intent with the agent's number.
		assertEquals("tel:" + first.getAgent().getMaPhone(), shadowOf(main).getNextStartedActivity().getDataString());
		// The call is recorded in the database at once; the backend's tracking arrives later and
		// is waited for.
		assertTrue(Database.instance().isContactedPhone(id));
		waitFor("the tracked call", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.getCallCount(id) == 1;
			}
		});
		list.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.sydeto__contact_options_dialog_request_btn).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(SendRequestActivity.class.getName(), request.getComponent().getClassName());
		// Row 1 gives position 1, and the data source extra must be 2 here.
		assertEquals(1, request.getIntExtra("estate_data__model_position", -1));
		assertEquals(2, request.getIntExtra("estate_data__data_source", -1));

		// the list goes out by e-mail
		menu(R.id.sydeto__favourites_menu_send);
		// The mail is wrapped in a chooser intent, hence EXTRA_INTENT.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The link lists all three ids, comma-separated, in row order.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("immoliste.htm?ids=" + id + "," + other + "," + third));

		// recommending needs a login
		longClick(0, 0);
		// Logged out, option 0 shows the login-needed dialog instead of sharing.
		assertEquals(main.getString(R.string.abstract__favoriteactivity_loginneededdialog_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// delete one, then all
		longClick(0, 1);
		// Option 1 deletes row 0, clearing its database flag while the others stay.
		waitForRows(2);
		assertTrue(!Database.instance().isFavorite(id) && Database.instance().isFavorite(other));
		menu(R.id.sydeto__favourites_menu_delete_all);
		waitForRows(0);
		// the search that its first removal started brings no deleted estate back
		finishBackgroundTasks();
		// Checked after all background work; the empty view and an empty id list in the database
		// confirm it.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.sydeto__favoritesactivity_listview_empty).getVisibility());
		assertEquals(0, Database.instance().getFavoriteIds().length);
	}

	@Test
	public void aRecreatedScreenLeavesItsOldListAlone() throws Exception {
		search(ObjectType.APPARTMENT, false);
		star(1034, 1007);
		// not a first start, so no search settings lie below
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(SydetoAppDrawerActivity.WAS_NEVER_STARTED_PREF_KEY, false).commit();
		// Two rows for the two starred estates.
		openFavourites(2);
		DialogFragment info = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("SYDETO_INFORMATION");
		((AlertDialog) info.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first activity's adapter, which must not hear of changes made through the recreated
		// screen.
		ListAdapter old = list.getAdapter();
		// An array, so the anonymous observer can change the count.
		final int[] changes = { 0 };
		old.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// the retained favourites get a new view, e.g. on a rotation
		controller.recreate();
		// The controller returns the new activity; the fields still point at the old views until
		// findList runs.
		main = controller.get();
		findList(2);
		longClick(0, 1);
		waitForRows(1);
		// Zero calls: the deletion reached only the new screen's adapter.
		assertEquals(0, changes[0]);
	}

	/** What the settings screen keeps after a login. */
	private static void logIn() {
		Context app = RuntimeEnvironment.getApplication();
		// Stored under keys taken from string resources, so the values land where the app's
		// settings screen would put them.
		SharedPreferences.getContextPreferences(app, app.getString(R.string.abstract__sett_key), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.abstract__email_key), "demo@example.at")
				.putString(app.getString(R.string.abstract__password_key), "demo123")
				.putBoolean(app.getString(R.string.abstract__logged_in_key), true).commit();
	}

	@Test
	public void loggedInAChangeTheServerDoesNotGetIsReported() throws Exception {
		logIn();
		search(ObjectType.APPARTMENT, false);
		// With the backend stopped after the search, the logged-in star cannot reach the server.
		backend.stop();
		final SydetoEstateDetailsActivity details = open(1034);
		details.findViewById(R.id.sydeto__estate_details_footer_star).performClick();
		waitFor("the message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The latest alert may be null or another dialog at first, so its title is
				// compared on each poll.
				return d != null && details.getString(R.string.abstract__con_problem_title).equals(shadowOf(d).getTitle().toString());
			}
		});
		// The failed change leaves neither a local flag nor a loaded favourite.
		assertFalse(Database.instance().isFavorite(1034));
		assertEquals(0, SydetoFavoritesDataList.instance().getLoadedCount());
	}

	@Test
	public void loggedInTheFavouritesAreTheServersMerkliste() throws Exception {
		logIn();
		search(ObjectType.APPARTMENT, false);
		star(1034);
		// Waits until the list reflects the first star before the second one is sent.
		waitFor("the server's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SydetoFavoritesDataList.instance().getLoadedCount() == 1;
			}
		});
		star(1007);
		// a favourite of this device only is dropped once the server's list arrives
		Database.instance().setFavorite(1001, true);
		// Two rows: only the estates the server's list holds.
		openFavourites(2);
		// no explanation of device-only favourites
		assertNull(fragment.getChildFragmentManager().findFragmentByTag("SYDETO_INFORMATION"));
		waitFor("the device's flags cleared", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Database.instance().isFavorite(1001);
			}
		});
		// Favourites on the server's list keep their device flags.
		assertTrue(Database.instance().isFavorite(1034) && Database.instance().isFavorite(1007));

		// logged in, an estate can be recommended
		longClick(0, 0);
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with a web link built from the estate's object id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nwww.immoportal.example/immobilie/" + SydetoFavoritesDataList.instance().getItemByPosition(0).getObjId()));

		// deleting changes the server's list
		longClick(0, 1);
		waitForRows(1);
		menu(R.id.sydeto__favourites_menu_delete_all);
		waitForRows(0);
		// Reloading from the server still gives no rows, so the deletions reached it.
		SydetoFavoritesDataList.instance().ensureDataLoaded();
		waitForRows(0);
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.sydeto__favoritesactivity_listview_empty).getVisibility());
	}
}
