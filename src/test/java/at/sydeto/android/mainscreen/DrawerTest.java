/*
 * Drives the main drawer screen under Robolectric. One test opens each menu row and checks the
 * visible fragment and what it loads. One starts the screen from a view link and checks the listed
 * estates survive a stop and restart. One counts fresh starts for the rating dialog. Every click
 * or lifecycle step is followed by idling the main looper, so posted fragment transactions run
 * before the assertions read the fragment manager or views.
 */
package at.sydeto.android.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.estatesearch.fragments.SydetoSearchResultMasterFragment;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.favorites.SydetoFavoritesFragment;
import at.sydeto.android.inserieren.fragments.SydetoInserierenFragment;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.settings.SydetoSettingsActivity;
import at.sydeto.android.sqlite.Database;
import at.sydeto.android.startscreen.SydetoStartScreen;
import at.sydeto.android.util.fragments.SydetoWebViewFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTest {

	/**
	 * The splash screen moves on only after a delay, so the main looper is advanced by a full
	 * second before follow picks up the drawer activity it started.
	 */
	private static SydetoAppDrawerActivity startFromLauncher() {
		SydetoStartScreen splash = Robolectric.buildActivity(SydetoStartScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return follow(splash, SydetoAppDrawerActivity.class);
	}

	private static void click(ListView menu, int index) {
		// The row view comes straight from the adapter with no recycled view, and the index serves
		// as both position and id, so the list's item listener gets what a tap on that row would
		// give it.
		menu.performItemClick(menu.getAdapter().getView(index, null, menu), index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first visible fragment of the given type in the manager's list, or null if none
	 * is visible, so a screen that is hidden rather than removed also counts as gone.
	 */
	private static <T extends Fragment> T shown(SydetoAppDrawerActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return type.cast(f);
			}
		}
		return null;
	}

	@Test
	public void menuRowsOpenSearchFavouritesInserierenEachGuideAndTheSettings() throws Exception {
		// Set before the activity is built, so the favourites count in the menu has exactly one
		// estate to show.
		Database.instance().setFavorite(1001, true); // kept on the device while logged out
		final SydetoAppDrawerActivity main = startFromLauncher();
		final ListView menu = (ListView) main.findViewById(R.id.sydeto_app_drawer_left_drawer);

		// a first start: the search settings panel lies below, and a screen chosen covers it
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment"));
		click(menu, 1);
		// An opaque background is what shows the favourites screen hides the search settings panel
		// beneath it.
		assertEquals(PixelFormat.OPAQUE, shown(main, SydetoFavoritesFragment.class).getView().getBackground().getOpacity());
		waitFor("the favourites count", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getChildAt counts the rows on screen, so child 1 is menu row 1 only while the
				// list is not scrolled; waitFor is used because the count need not be set when the
				// row is first drawn.
				return "1".equals(((TextView) menu.getChildAt(1).findViewById(R.id.sydeto__mainlistitem__count)).getText().toString());
			}
		});

		click(menu, 2);
		assertEquals(PixelFormat.OPAQUE, shown(main, SydetoInserierenFragment.class).getView().getBackground().getOpacity());
		assertNull(shown(main, SydetoFavoritesFragment.class));

		// The order must match the guide rows, which start at menu index 4 and run to index 9.
		int[] urls = { R.string.sydeto__url_build_decorate, R.string.sydeto__url_garden, R.string.sydeto__url_funding,
				R.string.sydeto__url_move, R.string.sydeto__url_live_setup, R.string.sydeto__url_corp_search };
		for (int i = 0; i < urls.length; i++) {
			click(menu, 4 + i);
			SydetoWebViewFragment web = shown(main, SydetoWebViewFragment.class);
			assertNotNull(web);
			WebView view = (WebView) web.getView().findViewById(R.id.sydeto__webviewfragment__webview);
			// Robolectric's WebView shadow records the last URL loaded, so each row is checked
			// against the string resource it should open.
			assertEquals(main.getString(urls[i]), shadowOf(view).getLastLoadedUrl());
		}

		click(menu, 0);
		assertNotNull(shown(main, SydetoSearchResultMasterFragment.class));
		assertNull(shown(main, SydetoWebViewFragment.class));

		main.findViewById(R.id.sydeto__main_header_settings_button).performClick();
		assertEquals(SydetoSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deepLinkShowsTheGivenEstates() throws Exception {
		// The first id carries a leading e and the second none; the sorted result below shows both
		// end up as plain ids 1002 and 1003.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dmidwohnnet://realestate?action=show&ids=e1002,1003"));
		link.setPackage("at.sydeto.android");
		assertNotNull(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		ActivityController<SydetoAppDrawerActivity> controller = Robolectric.buildActivity(SydetoAppDrawerActivity.class, link).setup();
		final SydetoAppDrawerActivity main = controller.get();
		waitFor("the linked estates", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SydetoEstateDataList.instance().getLoadedCount() == 2;
			}
		});
		List<Long> ids = new ArrayList<Long>();
		ListAdapter rows = ((ListView) main.findViewById(android.R.id.list)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) != null) {
				ids.add(((EstateDataModel) rows.getItem(i)).getObjId());
			}
		}
		// Sorted because only which estates are listed is asserted, not their order.
		Collections.sort(ids);
		assertEquals("[1002, 1003]", ids.toString());
		// the link takes the place of the first start's search settings
		assertNotNull(shown(main, SydetoSearchResultMasterFragment.class));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment"));

		// a search of the user's own, then the host stops and restarts the main screen (Back from
		// details): the link is not handled again
		main.findViewById(R.id.sydeto__searchresult_header_search_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.sydeto__searchsettings__submitsearchbutton).performClick();
		waitFor("the search's results", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each check moves the looper on by 250 ms so the polling runs between checks;
				// more than two loaded with no load running means the user's search has brought
				// its results and finished.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // the list polls its searches
				return SydetoEstateDataList.instance().getLoadedCount() > 2 && !SydetoEstateDataList.instance().isLoading();
			}
		});
		int found = SydetoEstateDataList.instance().getLoadedCount();
		// Pause, stop, restart and resume is the path the host takes on Back from details;
		// handling the link again would start a load or change the count checked below.
		controller.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SydetoEstateDataList.instance().isLoading());
		assertEquals(found, SydetoEstateDataList.instance().getLoadedCount());
	}

	@Test
	public void ratingDialogOnTheThirdFreshStartOnly() throws Exception {
		for (int start = 1; start <= 4; start++) {
			ActivityController<SydetoAppDrawerActivity> controller = Robolectric.buildActivity(SydetoAppDrawerActivity.class).setup();
			SydetoAppDrawerActivity main = controller.get();
			DialogFragment rating = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("apprating_dialogfragment_tag");
			assertEquals("start " + start, start == 3, rating != null);
			if (rating != null) {
				((AlertDialog) rating.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				Intent market = shadowOf(main).getNextStartedActivity();
				assertEquals("market://details?id=at.sydeto.android", market.getDataString());
				assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
			}
			// Destroying each activity makes the next iteration a fresh start rather than a return
			// to a running screen.
			controller.pause().stop().destroy();
		}
	}
}
