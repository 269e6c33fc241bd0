/*
 * Checks rules that need no game screen: record and slot names for a ROM, the record version, ROM
 * types for both list screens, pad directions, the stored run version, the run-mode file, and when
 * the core helper pauses and stops.
 */
package com.jk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.norvarix.game.RecordName;
import com.norvarix.game.RomSelector;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class RulesTest extends CardTest {

	@Test
	public void recordNamesFollowTheRomName() throws Exception {
		RecordName record = new RecordName("/sdcard/roms/game.v2.gba");
		// Only the last extension is cut, so game.v2 stays whole; records go to .tigergame with a
		// dash and the slot number.
		assertEquals("/sdcard/.tigergame/game.v2-3.sav", record.getRecordFile(3));
		assertEquals("/sdcard/.tigergame/game.v2-3.png", record.getScreenShot(3));
		assertEquals("/sdcard/.tigergame/game.v2-%d.sav", record.getRecordFileCFormat());
		// An empty record file counts as missing and has no time.
		write(record.getRecordFile(3), "");
		assertFalse(record.isExist(3));
		assertEquals("", record.getRecordTime(3));
		// An empty ROM path leaves only the dash, the slot number and the extension.
		assertEquals("-1.sav", new RecordName("").getRecordFile(1));
	}

	@Test
	public void slotNames() {
		RecordName record = new RecordName("");
		android.content.res.Resources res = Robolectric.setupActivity(Activity.class).getResources();
		// Slot -1 is UNKNOWN, slot 0 is the autosave, and any other slot is "record" followed by
		// its number.
		assertEquals("UNKNOWN", record.getSlotName(res, -1));
		assertEquals("autosave", record.getSlotName(res, 0));
		assertEquals("record 7", record.getSlotName(res, 7));
	}

	@Test
	public void recordVersionMissingIsUpgradedAndNewerIsDeletedWithoutUpgrade() {
		RecordName record = new RecordName("");
		// With no version file the version reads as -1, which needs an upgrade.
		assertEquals(-1, record.getRecordVersion());
		assertTrue(record.isUpgradeRequired());
		// A version above RecordName.VERSION needs no upgrade, and no version file is left on the
		// card.
		record.setRecordVersion(RecordName.VERSION + 1);
		assertFalse(record.isUpgradeRequired());
		assertFalse(new File("/sdcard/.gvba/.record_version").exists());
	}

	@Test
	public void romTypes() {
		assertEquals("GBA", GameList.getGameType("/sdcard/a.gba"));
		// Extensions match in any case, and a name made only of the extension counts as that type.
		assertEquals("GBC", GameList.getGameType("b.GbC"));
		assertEquals("GB", GameList.getGameType("c.gb"));
		assertEquals("GB", GameList.getGameType("gb"));
		assertFalse(GameList.isGameRomFile("d.gba.zip"));
		// RomSelector takes only GBA files.
		assertEquals("GBA", RomSelector.getGameType("a.GBA"));
		assertFalse(RomSelector.isGameRomFile("b.gbc"));
		assertTrue(RomSelector.isGameRomFile("gba"));
	}

	@Test
	public void padDirectionsDeadZoneAndResize() {
		VirtualDPad pad = new VirtualDPad(120, 120, 24);
		// The pad is 120 square with a dead zone of 24 and its centre at (60,60); each touch lists
		// x, y and the expected bits. For (120,120), dx is 60 and dy is -60, so the angle is -45
		// degrees, sector -1 masked to 7, down plus right, 6. For (75,45) the touch is 15 by 15
		// from the centre, and 450 is below 576, so the result is 0.
		int[][] touches = { { 60, 0, 1 }, { 120, 0, 3 }, { 120, 60, 2 }, { 120, 120, 6 }, { 60, 120, 4 },
				{ 0, 120, 12 }, { 0, 60, 8 }, { 0, 0, 9 }, { 75, 45, 0 } };
		for (int[] t : touches) {
			assertEquals(t[0] + "," + t[1], t[2], pad.getPosition(t[0], t[1]));
		}
		// Doubled, the centre moves to (120,120) and the dead zone to 48. (120,10) is straight up,
		// and (150,120) is 30 to the right, 900 below 2304, so 0.
		pad.updateResize2x();
		assertEquals(1, pad.getPosition(120, 10));
		assertEquals(0, pad.getPosition(150, 120));
		pad.updateResize1x();
		// Back at 1x, (120,10) gives dx 60 and dy 50, about 40 degrees, which rounds to the
		// up-right sector, 3.
		assertEquals(3, pad.getPosition(120, 10));
	}

	@Test
	public void appVersionMissingUnreadableAndStored() {
		// With no run-version file the stored version reads as -1.
		assertEquals(-1, AppVersion.getLatestRunVer());
		AppVersion.setLastRunVer(5);
		assertEquals(5, AppVersion.getLatestRunVer());
		File stored = new File("/sdcard/.tigergame/firstrun.txt");
		stored.delete();
		// A folder where the file should be cannot be read and gives 0.
		stored.mkdir();
		assertEquals(0, AppVersion.getLatestRunVer());
	}

	@Test
	public void compatibleModeReadsOnlyAOneAndKeepsTheFlagWithoutAFile() throws Exception {
		// The setup emptied the card, so the folder for the mode file is made again.
		new File("/sdcard/.tigergame").mkdirs();
		GSettings.setCompatibleMode(true);
		assertEquals("1", read("/sdcard/.tigergame/run_mode.conf"));
		// With the file gone, loading reports false but leaves the flag as it was.
		new File("/sdcard/.tigergame/run_mode.conf").delete();
		assertFalse(GSettings.loadSettings());
		assertTrue(GSettings.isCompatibleMode());
		// Any text but 1 reads as boost mode.
		write("/sdcard/.tigergame/run_mode.conf", "2");
		assertFalse(GSettings.loadSettings());
		assertFalse(GSettings.isCompatibleMode());
		write("/sdcard/.tigergame/run_mode.conf", "1");
		assertTrue(GSettings.loadSettings());
	}

	@Test
	public void coreHelperPausesOnlyWhileRunningAndStopsOnlyAfterAGameOrDemo() throws Exception {
		write("/sdcard/game.gba", "rom");
		Activity activity = Robolectric.setupActivity(Activity.class);
		// This helper never started, and its pause must do nothing.
		CoreNativeImpl idle = new CoreNativeImpl(activity, new ImageView(activity), false, false);
		idle.pause();
		ImageView screen = new ImageView(activity);
		CoreNativeImpl running = new CoreNativeImpl(activity, screen, false, false);
		// The real ROM starts in slot 0; the first frame on the view shows that the game thread
		// runs.
		running.StartGame("/sdcard/game.gba", 0);
		assertTrue(await(() -> screen.getDrawable() != null));
		running.pause();
		assertFalse(running.isGameRunning());
		running.resume();
		assertTrue(running.isGameRunning());

		// Stop on the helper that never started leaves the other helper's game thread going.
		idle.stop();
		Thread.sleep(100);
		assertTrue(running.gameThreadRunning);
		// A helper built with its third argument true is not running a game, yet its stop ends the
		// running game thread.
		CoreNativeImpl demo = new CoreNativeImpl(activity, new ImageView(activity), true, false);
		assertFalse(demo.isGameRunning());
		demo.stop();
		assertTrue(await(() -> !running.gameThreadRunning));
	}
}
