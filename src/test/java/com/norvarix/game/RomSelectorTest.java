/*
 * Drives RomSelector, the boost-mode list of GBA ROMs, whose cache sits in .tigergame. A first run
 * searches at once, and later runs read the cache, moving old records when the record version
 * calls for it. An empty cache starts a search one second after start, and a tap opens GBAMain,
 * whose first frame is checked.
 */
package com.norvarix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.jk.game.CardTest;
import com.jk.game.R;
import com.norvarix.game.gba.GBAMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RomSelectorTest extends CardTest {
	static final String CACHE = "/sdcard/.tigergame/romlist_cache.txt";

	private static RomSelector start() {
		return Robolectric.buildActivity(RomSelector.class).setup().get();
	}

	private static ListView rows(RomSelector activity) {
		return activity.findViewById(R.id.GameListView);
	}

	@Test
	public void firstRunSearchesForGbaThenLaterRunsLoadTheCache() throws Exception {
		// Only the GBA file will be listed; the GBC one is left out.
		write("/sdcard/roms/Mario.GBA", "m");
		write("/sdcard/roms/zelda.gbc", "z");
		RomSelector activity = start();
		// On a first run the search opens its progress dialog during start.
		awaitSearch();
		assertEquals(1, rows(activity).getAdapter().getCount());
		assertEquals("1 GBA Mario.GBA", row(rows(activity), 0));
		// The cache holds the full path followed by a newline.
		assertEquals("/sdcard/roms/Mario.GBA\n", read(CACHE));

		write(CACHE, "/sdcard/old/kept.gba\n/sdcard/old/also.gba\n");
		write("/sdcard/old/kept-16.sav", "record");
		// An empty version file means the old records still need moving.
		write("/sdcard/.gvba/.record_version", "");
		activity = start();
		// With a cache present no new search runs: the latest dialog is the earlier progress
		// dialog, already closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("2 GBA also.gba", row(rows(activity), 1));
		// Old slot 16 beside the ROM becomes slot 1 in .tigergame.
		assertEquals("record", read("/sdcard/.tigergame/kept-1.sav"));
	}

	@Test
	public void emptyCacheStartsASearchAfterOneSecond() throws Exception {
		// Marking the first run as done keeps start from searching at once.
		new GameSettings(RuntimeEnvironment.getApplication()).setFirstRun(false);
		write("/sdcard/a.gba", "a");
		RomSelector activity = start();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		idleOneSecond();
		awaitSearch();
		assertEquals("1 GBA a.gba", row(rows(activity), 0));
	}

	@Test
	public void menuSearchesAndShowsHelpAndAbout() throws Exception {
		new GameSettings(RuntimeEnvironment.getApplication()).setFirstRun(false);
		write(CACHE, "/sdcard/a.gba\n/sdcard/c.gba\n");
		write("/sdcard/b.gba", "b");
		RomSelector activity = start();
		shadowOf(activity).clickMenuItem(RomSelector.MENU_UPDATE_ROM_LIST);
		// The search writes the cache from its own thread, so the file is polled until it lists
		// only b.gba, the one ROM on the card.
		for (int i = 0; i < 500 && !read(CACHE).equals("/sdcard/b.gba\n"); i++) {
			Thread.sleep(10);
		}
		// The search has ended, but the UI thread has not taken its rows yet: the list still
		// matches its adapter.
		assertEquals(rows(activity).getCount(), rows(activity).getAdapter().getCount());
		awaitSearch();
		assertEquals("1 GBA b.gba", row(rows(activity), 0));
		shadowOf(activity).clickMenuItem(RomSelector.MENU_HELP);
		assertEquals(activity.getString(R.string.help_contents),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(activity).clickMenuItem(RomSelector.MENU_ABOUT);
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The title and the message are compared as whole strings.
		assertEquals("2131034185v1.3.9", about.getTitle());
		assertEquals("2131034186\n2131034187v1.3.9\n\n21310341892010-12-16\n2131034190author@example.com\n",
				about.getMessage());
	}

	@Test
	public void tapStartsTheBoostScreenWithTheRom() throws Exception {
		write(CACHE, "/sdcard/m.gba\n");
		// A ROM file to run, the one listed in the cache.
		write("/sdcard/m.gba", "0000");
		new GameSettings(RuntimeEnvironment.getApplication()).setFirstRun(false);
		RomSelector activity = start();
		rows(activity).performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GBAMain.class.getName(), next.getComponent().getClassName());
		assertEquals("/sdcard/m.gba", next.getStringExtra(RomSelector.EXTRA_ROM_SELECT));
		// GBAMain is built from that intent and must start the core from the rom-select extra.
		GBAMain game = Robolectric.buildActivity(GBAMain.class, next).setup().get();
		ImageView screen = game.findViewById(R.id.GameImageView);
		assertTrue(await(() -> screen.getDrawable() != null));
		// The first frame's colour is the one this ROM's contents give.
		assertEquals(0xff303030, ((BitmapDrawable) screen.getDrawable()).getBitmap().getPixel(0, 0));
	}
}
