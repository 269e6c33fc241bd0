package com.jk.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * Stand-in for the phone's home screen: starts each launcher entry that the manifest declares and
 * prints what its screen shows. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		File card = new File("/sdcard");
		card.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());

		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Unlike a real home screen, which starts an entry only when the user taps it, every
		// launcher entry of this package is started here in turn, built through to resume by
		// Robolectric, and then printed.
		for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(home, 0)) {
			Class<? extends Activity> screen = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
			Dialog before = ShadowDialog.getLatestDialog();
			Activity activity = Robolectric.buildActivity(screen, new Intent(home).setClass(
					RuntimeEnvironment.getApplication(), screen)).setup().get();
			settle();
			System.out.println("== " + entry.activityInfo.name + ": " + activity.getTitle());
			ListView list = activity.findViewById(R.id.GameListView);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("   " + row(list, i));
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != before && dialog.isShowing()) {
				ShadowAlertDialog alert = shadowOf((android.app.AlertDialog) dialog);
				System.out.println("   [" + alert.getTitle() + "] " + alert.getMessage());
			}
		}
	}

	/** Runs the main looper, one-second messages included, until no search is in progress (30 s at most). */
	private static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		} while (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
				&& System.currentTimeMillis() < end);
	}

	/** The texts that row of the list shows, joined by single spaces. */
	static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list)).trim();
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
