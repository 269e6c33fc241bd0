/*
 * Drives GameMain, the game screen, with the ROM named by an extra or a view URI, and checks what
 * reaches the core through its effects. Those effects are the frame on the screen view, the keys
 * in the autosave that saving the activity state writes, the slot files written through the
 * RecordSlot screen, and the game thread's run state. start waits for the first frame before any
 * touch or menu click. The tests share one CardTest card and the process-wide mode flag, which the
 * setup turns back to boost mode.
 */
package com.jk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvarix.game.RecordName;
import com.norvarix.game.RecordSlot;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class GameMainTest extends CardTest {
	/**
	 * Four bytes of ROM; a ROM with other contents gives another frame colour, which the URI test
	 * uses.
	 */
	static final String ROM = "/sdcard/roms/game.gba";
	/**
	 * Slot 0 of this ROM is the autosave: the ROM name without its extension, a dash and the slot
	 * number.
	 */
	static final String AUTOSAVE = "/sdcard/.tigergame/game-0.sav";

	private ActivityController<GameMain> controller;
	private GameMain game;

	@Before
	public void romOnCard() throws Exception {
		// The ROM list prepares these folders when the app starts.
		RecordName.PrepareFolders();
		write(ROM, "@@@@");
	}

	private void start(Intent intent) throws InterruptedException {
		// The controller is kept so the tests can save state and drive the lifecycle.
		controller = Robolectric.buildActivity(GameMain.class, intent).setup();
		game = controller.get();
		// The first frame is not there at once, so the main looper is run until the screen has a
		// drawable.
		assertTrue(await(() -> screen().getDrawable() != null));
		// Opening the menu builds it for menuTitle and the menu clicks.
		game.openOptionsMenu();
	}

	private void start() throws InterruptedException {
		start(new Intent().putExtra("ROM_FILE", ROM));
	}

	private ImageView screen() {
		return controller.get().findViewById(R.id.GameImageView);
	}

	private int pixel() {
		// Reads one pixel of the bitmap the screen view now shows.
		return ((BitmapDrawable) screen().getDrawable()).getBitmap().getPixel(10, 10);
	}

	private void touch(int id, int action, float x, float y) {
		// Sends a single-pointer event at time 0 with no meta state, in the view's own
		// coordinates.
		game.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(int id, int action) {
		touch(id, action, 1, 1);
	}

	/** The keys the core holds, read from the autosave that saving the activity's state writes. */
	private int keys() throws Exception {
		// Saving the state writes the autosave, whose text holds the key bits as a decimal number.
		controller.saveInstanceState(new Bundle());
		return Integer.parseInt(read(AUTOSAVE).trim());
	}

	private CharSequence menuTitle(int id) {
		return shadowOf(game).getOptionsMenu().findItem(id).getTitle();
	}

	/** Picks a slot in the RecordSlot screen the menu opened and hands the result back. */
	private void pickSlot(int menuId, int position) throws InterruptedException {
		shadowOf(game).clickMenuItem(menuId);
		// The menu starts RecordSlot for a result, and that request's intent is used to build the
		// slot screen.
		IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		RecordSlot slots = Robolectric.buildActivity(RecordSlot.class, request.intent).setup().get();
		ListView list = slots.findViewById(R.id.RecordSlotView);
		// The list is awaited until it is visible before a row is clicked.
		assertTrue(await(() -> list.getVisibility() == View.VISIBLE));
		list.performItemClick(null, position, position);
		// The slot screen's result code and intent are handed back as if it had finished.
		shadowOf(game).receiveResult(request.intent, shadowOf(slots).getResultCode(), shadowOf(slots).getResultIntent());
	}

	@Test
	public void romFileExtraStartsTheCoreAndItsFrameReachesTheScreen() throws Exception {
		start();
		// The frame made from this ROM fills the screen view.
		assertEquals(0xff404040, pixel());
		// The core saves under <card>/.tigergame.
		keys();
		assertTrue(new File(AUTOSAVE).exists());
	}

	@Test
	public void viewIntentUriWinsOverTheExtra() throws Exception {
		write("/sdcard/other.gb", "PPPP");
		// A file URI and the extra each name a ROM; the frame colour shows that the URI's file
		// ran.
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/other.gb"))).putExtra("ROM_FILE", ROM));
		assertEquals(0xff505050, pixel());
	}

	@Test
	public void padAndButtonsPressOnDownAndReleaseOnUp() throws Exception {
		start();
		// The point (60,5) is high above the pad's centre, so it presses up; with the four buttons
		// held as well, the test expects the up bit plus 15.
		touch(R.id.vstick, MotionEvent.ACTION_DOWN, 60, 5);
		tap(R.id.btn_a, MotionEvent.ACTION_DOWN);
		tap(R.id.btn_b, MotionEvent.ACTION_DOWN);
		tap(R.id.btn_select, MotionEvent.ACTION_DOWN);
		tap(R.id.btn_start, MotionEvent.ACTION_DOWN);
		assertEquals(KeyCode.KEY_UP | 15, keys());
		// Moving to the top right edge turns up into up-right while the buttons stay held.
		touch(R.id.vstick, MotionEvent.ACTION_MOVE, 115, 5);
		assertEquals(KeyCode.KEY_UP_RIGHT | 15, keys());
		// Lifting the pad and every button clears all key bits.
		touch(R.id.vstick, MotionEvent.ACTION_UP, 115, 5);
		tap(R.id.btn_a, MotionEvent.ACTION_UP);
		tap(R.id.btn_b, MotionEvent.ACTION_UP);
		tap(R.id.btn_select, MotionEvent.ACTION_UP);
		tap(R.id.btn_start, MotionEvent.ACTION_UP);
		assertEquals(0, keys());
	}

	@Test
	public void padMoveReleasesTheOldDirectionAndUpReleasesAllHeld() throws Exception {
		start();
		touch(R.id.vstick, MotionEvent.ACTION_DOWN, 60, 5);
		// A move to straight below swaps up for down instead of adding it.
		touch(R.id.vstick, MotionEvent.ACTION_MOVE, 60, 115);
		assertEquals(KeyCode.KEY_DOWN, keys());
		touch(R.id.vstick, MotionEvent.ACTION_MOVE, 5, 115);
		assertEquals(KeyCode.KEY_DOWN_LEFT, keys());
		// The centre lies in the dead zone, so this move releases down-left and presses nothing.
		touch(R.id.vstick, MotionEvent.ACTION_MOVE, 60, 60);
		assertEquals(0, keys());
		touch(R.id.vstick, MotionEvent.ACTION_MOVE, 115, 60);
		// The lift comes at the centre, yet it still releases the right pressed by the move before
		// it.
		touch(R.id.vstick, MotionEvent.ACTION_UP, 60, 60);
		assertEquals(0, keys());
	}

	@Test
	public void saveWritesThePickedSlotAndItsScreenshot() throws Exception {
		start();
		// Start is held, then save row 1 is picked; save mode lists slots from 1, so this is slot
		// 2, whose file holds the start key's bits, 8.
		tap(R.id.btn_start, MotionEvent.ACTION_DOWN);
		pickSlot(GameMain.MENU_SAVE_GAME, 1);
		assertEquals("8", read("/sdcard/.tigergame/game-2.sav").trim());
		Bitmap shot = BitmapFactory.decodeFile("/sdcard/.tigergame/game-2.png");
		// The screenshot beside the record is 120 by 80.
		assertEquals(120, shot.getWidth());
		assertEquals(80, shot.getHeight());
	}

	@Test
	public void loadHandsThePickedSlotToTheCore() throws Exception {
		start();
		tap(R.id.btn_b, MotionEvent.ACTION_DOWN);
		assertEquals(KeyCode.KEY_BUTTON_B, keys());
		tap(R.id.btn_b, MotionEvent.ACTION_UP);
		// After B is let go, loading slot 0, the autosave just written with B held, brings B back
		// into the core.
		pickSlot(GameMain.MENU_LOAD_GAME, 0);
		assertEquals(KeyCode.KEY_BUTTON_B, keys());
	}

	@Test
	public void newGameOnlyInCompatibleModeRestartsTheCore() throws Exception {
		start();
		// Boost mode leaves New game out of the menu.
		assertNull(shadowOf(game).getOptionsMenu().findItem(GameMain.MENU_NEW_GAME));
		// The flag is process-wide; CardTest turns it off again before the next test.
		GSettings.setCompatibleMode(true);
		start();
		tap(R.id.btn_a, MotionEvent.ACTION_DOWN);
		shadowOf(game).clickMenuItem(GameMain.MENU_NEW_GAME);
		// The restart drops the A key held before it.
		assertEquals(0, keys());
	}

	@Test
	public void largeButtonsSwitchImagesAndDoubleThePad() throws Exception {
		start();
		ImageButton pad = game.findViewById(R.id.vstick);
		// The zoom item switches the pad and buttons to the large images and changes its title to
		// offer small buttons.
		shadowOf(game).clickMenuItem(GameMain.MENU_ZOOM_BUTTON);
		assertEquals(R.drawable.vstick_big, shadowOf(pad.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_a_big,
				shadowOf(((ImageButton) game.findViewById(R.id.btn_a)).getDrawable()).getCreatedFromResId());
		assertEquals(game.getString(R.string.menu_show_small_button), menuTitle(GameMain.MENU_ZOOM_BUTTON));
		// Straight above the centre of the doubled pad: up alone.
		touch(R.id.vstick, MotionEvent.ACTION_DOWN, 120, 20);
		assertEquals(KeyCode.KEY_UP, keys());
		touch(R.id.vstick, MotionEvent.ACTION_UP, 120, 20);
		// Switching back restores the small images and the offer of large buttons.
		shadowOf(game).clickMenuItem(GameMain.MENU_ZOOM_BUTTON);
		assertEquals(R.drawable.vstick, shadowOf(pad.getDrawable()).getCreatedFromResId());
		assertEquals(game.getString(R.string.menu_show_large_button), menuTitle(GameMain.MENU_ZOOM_BUTTON));
	}

	@Test
	public void softKeysAndLrKeysShowAndHideWithTheirMenuTitles() throws Exception {
		start();
		// L and R start hidden.
		assertEquals(View.GONE, game.findViewById(R.id.btn_left).getVisibility());
		// Hiding the soft keys hides the pad and the buttons, and the item then offers to show
		// them.
		shadowOf(game).clickMenuItem(GameMain.MENU_SHOW_HIDE_KEYS);
		assertEquals(View.GONE, game.findViewById(R.id.vstick).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.btn_start).getVisibility());
		assertEquals(game.getString(R.string.menu_show_softkeys), menuTitle(GameMain.MENU_SHOW_HIDE_KEYS));
		// The L/R item shows both keys even with the soft keys hidden; pressed together they set
		// the L and R bits.
		shadowOf(game).clickMenuItem(GameMain.MENU_SHOW_HIDE_LR_KEYS);
		assertEquals(View.VISIBLE, game.findViewById(R.id.btn_left).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.btn_right).getVisibility());
		assertEquals(game.getString(R.string.menu_hide_LR_keys), menuTitle(GameMain.MENU_SHOW_HIDE_LR_KEYS));
		tap(R.id.btn_left, MotionEvent.ACTION_DOWN);
		tap(R.id.btn_right, MotionEvent.ACTION_DOWN);
		assertEquals(KeyCode.KEY_BUTTON_L | KeyCode.KEY_BUTTON_R, keys());
	}

	@Test
	public void stopPausesResumeResumesAndFinishAutosavesAndStopsTheCore() throws Exception {
		start();
		// The private helper field is read so its run state can be checked across the lifecycle.
		CoreNativeImpl core = ReflectionHelpers.getField(game, "gameHelper");
		// Pause and stop halt the game; restart and resume run it again.
		controller.pause().stop();
		assertFalse(core.isGameRunning());
		controller.restart().resume();
		assertTrue(core.isGameRunning());
		tap(R.id.btn_select, MotionEvent.ACTION_DOWN);
		// Finishing and then destroying saves the game: the held select key goes to the autosave
		// and a slot-0 screenshot is written.
		game.finish();
		controller.pause().stop().destroy();
		assertEquals(KeyCode.KEY_SELECT, Integer.parseInt(read(AUTOSAVE).trim()));
		assertTrue(new File("/sdcard/.tigergame/game-0.png").exists());
		// The game thread ends after destroy, so the test waits for it.
		assertTrue(await(() -> !core.gameThreadRunning));
	}

	@Test
	public void coreEventsDrawFramesAndPlaySound() throws Exception {
		start();
		// A full 240 by 160 ARGB frame at four bytes a pixel, with every byte 0x7f.
		byte[] argb = new byte[240 * 160 * 4];
		Arrays.fill(argb, (byte) 0x7f);
		// The core's static frame callback is called directly, and the frame is drawn once the
		// main looper runs.
		ReflectionHelpers.callStaticMethod(CoreNative.class, "OnImageUpdate2",
				ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(argb)));
		idle();
		assertEquals(0x7f7f7f7f, pixel());

		// A second helper, built with its last argument true, receives the audio.
		CoreNativeImpl sound = new CoreNativeImpl(game, screen(), false, true);
		// 1024 samples with 100 as the second argument; the count lands on the helper just built,
		// and its track starts playing.
		ReflectionHelpers.callStaticMethod(CoreNative.class, "OnAudioStream",
				ClassParameter.from(short[].class, new short[1024]), ClassParameter.from(int.class, 100));
		assertEquals(1024, sound.audio_shorts_total);
		AudioTrack track = ReflectionHelpers.getField(sound, "mAudio");
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
	}
}
