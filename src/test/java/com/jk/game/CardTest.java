package com.jk.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Each test starts from an empty /sdcard, made the external storage as Launch makes it. */
@RunWith(RobolectricTestRunner.class)
public abstract class CardTest {
	protected static final File CARD = new File("/sdcard");

	@Before
	public void emptyCard() {
		// GSettings keeps its flag for the whole process: start each test in boost mode.
		new File(CARD, ".tigergame").mkdirs();
		GSettings.setCompatibleMode(false);
		delete(CARD);
		CARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(CARD.toPath());
	}

	protected static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	protected static File write(String path, String text) throws IOException {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	protected static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleOneSecond() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the main looper until the work of a background thread shows (5 s at most). */
	protected static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		return done.getAsBoolean();
	}

	/** Waits until the search that opened the latest dialog, a progress dialog, has closed it. */
	protected static void awaitSearch() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(await(() -> !progress.isShowing()));
	}

	/** The texts a list row shows, joined by single spaces, as Launch prints them. */
	protected static String row(ListView list, int position) {
		return Launch.row(list, position);
	}
}
