/*
 * Drives the GameList activity under Robolectric on a card that CardTest empties before each test.
 * It covers rows read from the ROM list cache, the help and new-feature dialogs shown a second
 * after start, and the background search that rewrites the cache. It also covers the screen each
 * tap opens in either run mode, the mode switch that exits the process, the settings, help and
 * about items, and the one-time move of old save records. Each test but the launcher check calls
 * start, which also opens the options menu.
 */
package com.jk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.norvarix.game.RomSelector;
import com.norvarix.game.gba.GBAMain;
import com.norvarix.game.gba.GamePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameListTest extends CardTest {
	/**
	 * The cache the list screen reads holds one full ROM path per line; it lives in the .gvba
	 * folder, not in the .tigergame folder RomSelector uses.
	 */
	static final String CACHE = "/sdcard/.gvba/romlist_cache.txt";

	private GameList start() {
		// setup takes the activity through create, start and resume, so the rows and any delayed
		// dialog are scheduled by the time it returns.
		GameList list = Robolectric.buildActivity(GameList.class).setup().get();
		// Opening the menu builds its items, so later menu lookups and clicks find them.
		list.openOptionsMenu();
		return list;
	}

	private static ListView rows(GameList activity) {
		return activity.findViewById(R.id.GameListView);
	}

	private static ShadowAlertDialog dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cachedRowsAreNumberedAndNewFeaturesOpenOnce() throws Exception {
		// With two paths in the cache, each row shows a 1-based number, the type taken from the
		// extension whatever its case, and the file name without its folder.
		write(CACHE, "/sdcard/roms/Zelda.GBC\n/sdcard/tetris.gb\n");
		// An empty run-version file is on the card, and with it the new-feature dialog opens after
		// the delay instead of the help.
		write("/sdcard/.tigergame/firstrun.txt", "");
		ListView list = rows(start());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("1 GBC Zelda.GBC", row(list, 0));
		assertEquals("2 GB tetris.gb", row(list, 1));
		idleOneSecond();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.help_new_feature_title), dialog().getTitle());
		// A second start on the same card opens no further dialog, so the latest dialog is still
		// the first one.
		Dialog shown = ShadowDialog.getLatestDialog();
		start();
		idleOneSecond();
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void noCacheOpensHelpAfterOneSecond() {
		// Nothing shows until the main looper has run a second of delayed work; then the help
		// opens, because there is no cache.
		start();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		idleOneSecond();
		assertEquals("Help", dialog().getTitle());
	}

	@Test
	public void searchFindsRomsAndRewritesTheCache() throws Exception {
		// Two ROMs are found, one two folders deep with an upper-case extension; the text file is
		// not a ROM.
		write("/sdcard/roms/a.gba", "a");
		write("/sdcard/roms/deep/b.GBC", "b");
		write("/sdcard/notes.txt", "c");
		GameList activity = start();
		shadowOf(activity).clickMenuItem(GameList.MENU_UPDATE_ROM_LIST);
		// The search runs behind a progress dialog, and awaitSearch waits for that dialog to
		// close.
		awaitSearch();
		assertEquals(2, rows(activity).getAdapter().getCount());
		// The order of lines in the rewritten cache is not fixed here, so the lines are sorted
		// before the compare.
		List<String> cached = new ArrayList<String>(Arrays.asList(read(CACHE).split("\n")));
		cached.sort(null);
		assertEquals(Arrays.asList("/sdcard/roms/a.gba", "/sdcard/roms/deep/b.GBC"), cached);

		// A search started again while one runs (made long by empty folders), whose dialog is then
		// cancelled, lists each ROM once.
		for (int i = 0; i < 1000; i++) {
			// A thousand empty folders to walk keep the second search running while the menu is
			// clicked again.
			new File(CARD, "" + i).mkdir();
		}
		shadowOf(activity).clickMenuItem(GameList.MENU_UPDATE_ROM_LIST);
		// The dialog of the first of the two searches is cancelled; the latest dialog, awaited
		// next, belongs to the second.
		Dialog running = ShadowDialog.getLatestDialog();
		shadowOf(activity).clickMenuItem(GameList.MENU_UPDATE_ROM_LIST);
		running.cancel();
		awaitSearch();
		// A pause and an idle let any late posting from the cancelled search reach the list before
		// the count is checked.
		Thread.sleep(200);
		idle();
		assertEquals(2, rows(activity).getAdapter().getCount());
	}

	@Test
	public void tapOpensTheGameScreenForTheTypeAndMode() throws Exception {
		write(CACHE, "/sdcard/z.gbc\n/sdcard/m.gba\n");
		GameList activity = start();
		// performItemClick takes the position and then the id; row 0 is a GBC ROM, which opens
		// GameMain with the ROM_FILE extra.
		rows(activity).performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameMain.class.getName(), next.getComponent().getClassName());
		assertEquals("/sdcard/z.gbc", next.getStringExtra("ROM_FILE"));
		// A GBA ROM in boost mode opens GBAMain instead, named by the rom-select extra.
		rows(activity).performItemClick(null, 1, 1);
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GBAMain.class.getName(), next.getComponent().getClassName());
		assertEquals("/sdcard/m.gba", next.getStringExtra(RomSelector.EXTRA_ROM_SELECT));

		// A run-mode file holding 1 turns on compatible mode for a list started after it, and
		// there a GBA ROM also goes to GameMain.
		write("/sdcard/.tigergame/run_mode.conf", "1");
		activity = start();
		rows(activity).performItemClick(null, 1, 1);
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameMain.class.getName(), next.getComponent().getClassName());
		assertEquals("/sdcard/m.gba", next.getStringExtra("ROM_FILE"));
	}

	@Test
	public void modeSwitchAsksAndYesWritesTheModeAndExits() throws Exception {
		GameList activity = start();
		// In boost mode the menu item offers the switch to compatible mode.
		assertEquals(activity.getString(R.string.menu_compatible_mode),
				shadowOf(activity).getOptionsMenu().findItem(GameList.MENU_COMPATIBLE_MODE).getTitle());
		File conf = new File("/sdcard/.tigergame/run_mode.conf");
		shadowOf(activity).clickMenuItem(GameList.MENU_COMPATIBLE_MODE);
		assertEquals(activity.getString(R.string.dialg_emulator_mode_switch), dialog().getMessage());
		// No closes the dialog and leaves the run-mode file unwritten.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(conf.exists());

		shadowOf(activity).clickMenuItem(GameList.MENU_COMPATIBLE_MODE);
		// Yes ends the process, so a security manager that allows everything else turns
		// System.exit into an exception carrying the exit status; the previous manager is put back
		// in finally.
		SecurityManager host = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			// This line is reached only if the click and the queued work return without exiting.
			throw new AssertionError("the process did not exit");
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			System.setSecurityManager(host);
		}
		// The mode was written before the exit.
		assertEquals("1", read(conf.getPath()));

		// A new list reads compatible mode, and the same item now offers boost mode.
		activity = start();
		assertEquals(activity.getString(R.string.menu_boost_mode),
				shadowOf(activity).getOptionsMenu().findItem(GameList.MENU_COMPATIBLE_MODE).getTitle());
	}

	@Test
	public void settingsOpenThePreferencesAndAChangePersists() {
		GameList activity = start();
		shadowOf(activity).clickMenuItem(GameList.MENU_SETTING);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GamePreferences.class.getName(), next.getComponent().getClassName());
		// The preferences screen is built from the intent the menu started, so it shows what that
		// menu item opens.
		PreferenceActivity prefs = Robolectric.buildActivity(GamePreferences.class, next).setup().get();
		ListView list = prefs.getListView();
		assertEquals(prefs.getString(R.string.enable_sound), row(list, 0));
		// Clicking the first row turns on the sound checkbox; the false default in the read makes
		// sure the true comes from the click.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("enable_sound", false));
	}

	@Test
	public void helpAndAboutDialogs() {
		GameList activity = start();
		shadowOf(activity).clickMenuItem(GameList.MENU_HELP);
		assertEquals(activity.getString(R.string.help_contents), dialog().getMessage());
		shadowOf(activity).clickMenuItem(GameList.MENU_ABOUT);
		// The about text must hold the version, release, author and email from Config; the text is
		// the failure message if any of them is missing.
		String about = dialog().getMessage().toString();
		assertTrue(about, about.contains("Version: " + Config.VERSION) && about.contains(Config.RELEASE)
				&& about.contains(Config.AUTHOR) && about.contains(Config.EMAIL));
	}

	@Test
	public void oldRecordsMoveOnceWhenTheCacheLoads() throws Exception {
		// These are records kept beside the ROM in the old numbering: old slot 1, with its .prev
		// and picture, becomes slot 0 in .tigergame, and old slot 16 becomes slot 1.
		write(CACHE, "/sdcard/roms/game.gba\n");
		write("/sdcard/roms/game-1.sav", "auto");
		write("/sdcard/roms/game-1.sav.prev", "prev");
		write("/sdcard/roms/game-1.png", "shot");
		write("/sdcard/roms/game-16.sav", "first");
		write("/sdcard/roms/game-16.png", "shot16");
		start();
		assertEquals("auto", read("/sdcard/.tigergame/game-0.sav"));
		assertEquals("prev", read("/sdcard/.tigergame/game-0.sav.prev"));
		assertEquals("shot", read("/sdcard/.tigergame/game-0.png"));
		assertEquals("first", read("/sdcard/.tigergame/game-1.sav"));
		assertEquals("shot16", read("/sdcard/.tigergame/game-1.png"));
		// Moved records leave the ROM folder.
		assertFalse(new File("/sdcard/roms/game-16.sav").exists());
		// After the move the record version file holds 2.
		assertEquals("2", read("/sdcard/.gvba/.record_version").trim());

		// Once the version is current, a later file in the old place stays where it is, so the
		// autosave keeps its moved text.
		write("/sdcard/roms/game-1.sav", "later");
		start();
		assertEquals("auto", read("/sdcard/.tigergame/game-0.sav"));
	}

	@Test
	public void bothLauncherEntriesAreDeclared() {
		// The query covers only this package's launcher activities; both list screens must be
		// entries, GameList before RomSelector.
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<String> entries = new ArrayList<String>();
		for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(home, 0)) {
			entries.add(entry.activityInfo.name);
		}
		assertEquals(Arrays.asList(GameList.class.getName(), RomSelector.class.getName()), entries);
	}
}
