/*
 * Opens the RecordSlot screen with a ROM and a mode extra, then checks its title, rows, pictures
 * and result. Mode 2 loads and lists five slots, starting with the autosave; mode 1 saves and
 * lists four, without it. Any other mode, or a missing ROM, makes the screen finish.
 */
package com.norvarix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jk.game.CardTest;
import com.jk.game.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class RecordSlotTest extends CardTest {
	static final String ROM = "/sdcard/roms/game.gba";

	private RecordSlot open(Intent intent) throws InterruptedException {
		RecordSlot slots = Robolectric.buildActivity(RecordSlot.class, intent).setup().get();
		// The list does not show at once, so the test waits until it is visible.
		assertTrue(await(() -> slots.findViewById(R.id.RecordSlotView).getVisibility() == View.VISIBLE));
		return slots;
	}

	private static ImageView image(ListView list, int position) {
		// Builds a fresh row view for the position and takes its picture.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.ItemImage);
	}

	@Test
	public void loadListsAllSlotsWithTimeAndScreenshotAndReturnsThePick() throws Exception {
		write("/sdcard/.tigergame/game-0.sav", "1");
		write("/sdcard/.tigergame/game-2.sav", "2");
		// A real 12 by 8 PNG serves as slot 2's screenshot; slot 0 has none.
		try (OutputStream png = new FileOutputStream("/sdcard/.tigergame/game-2.png")) {
			Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		RecordSlot slots = open(new Intent().putExtra("ROM_FILE", ROM).putExtra("DIAG_MODE", 2));
		assertEquals(slots.getString(R.string.title_loadgame), slots.getTitle());
		ListView list = slots.findViewById(R.id.RecordSlotView);
		assertEquals(5, list.getAdapter().getCount());
		RecordName record = new RecordName(ROM);
		// Rows show the slot name and the record's time, and a missing record shows "not found".
		assertEquals("autosave " + record.getRecordTime(0), row(list, 0));
		// A slot without a screenshot shows the app's default picture.
		assertEquals(R.drawable.gvba, shadowOf(image(list, 0).getDrawable()).getCreatedFromResId());
		assertEquals("record 1 not found", row(list, 1));
		assertEquals("record 2 " + record.getRecordTime(2), row(list, 2));
		assertEquals(12, ((BitmapDrawable) image(list, 2).getDrawable()).getBitmap().getWidth());
		list.performItemClick(null, 2, 2);
		// A pick finishes with OK and puts the slot number in the SLOT extra.
		assertEquals(Activity.RESULT_OK, shadowOf(slots).getResultCode());
		assertEquals(2, shadowOf(slots).getResultIntent().getIntExtra("SLOT", -1));
	}

	@Test
	public void saveHidesTheAutosaveAndReturnsRowPlusOne() throws Exception {
		RecordSlot slots = open(new Intent().putExtra("ROM_FILE", ROM).putExtra("DIAG_MODE", 1));
		assertEquals(slots.getString(R.string.title_savegame), slots.getTitle());
		ListView list = slots.findViewById(R.id.RecordSlotView);
		// Save mode leaves out the autosave, so row 0 is record 1 and a pick returns the row plus
		// one.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("record 1 not found", row(list, 0));
		list.performItemClick(null, 0, 0);
		assertEquals(1, shadowOf(slots).getResultIntent().getIntExtra("SLOT", -1));
	}

	@Test
	public void missingModeOrRomFinishes() throws Exception {
		// No mode, the unknown mode 3, or no ROM each make the screen finish at once.
		assertTrue(open(new Intent().putExtra("ROM_FILE", ROM)).isFinishing());
		assertTrue(open(new Intent().putExtra("ROM_FILE", ROM).putExtra("DIAG_MODE", 3)).isFinishing());
		assertTrue(open(new Intent().putExtra("DIAG_MODE", 2)).isFinishing());
	}
}
