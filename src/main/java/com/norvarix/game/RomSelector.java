/*
 * Activity that lists GBA ROM files on the card and starts GBAMain with the one the user taps.
 * Rows come either from a cache file holding one full path per line, or from a recursive walk of
 * "/sdcard" on a worker thread. The walk's result reaches handler message 0 and is also saved as
 * the new cache. A search runs on first run or from the menu; otherwise the cache is read, and if
 * it yields nothing, message 1 starts a search a second later. Reading the cache also runs
 * RecordName's one-time save-file move for each listed ROM.
 */
package com.norvarix.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jk.game.R;
import com.norvarix.game.gba.GBAMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class RomSelector extends Activity {
	public static final String EXTRA_ROM_SELECT = "rom_selected";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_FILTERS = "filters";
	static final String LOG_TAG = "ROMSelector";

	/**
	 * Text file of full ROM paths, one per line, written by saveRomListToCache and read by
	 * loadRomListFromCache.
	 */
	private static final String CACHE_FILE = "/sdcard/.tigergame/romlist_cache.txt";
	private ListView mListView;

	private ProgressDialog dialog = null;
	private SimpleAdapter mGameRomListAdapter;
	private ArrayList<HashMap<String, Object>> mGameRomList;
	public static final int MENU_ABOUT = 4;
	public static final int MENU_HELP = 3;
	public static final int MENU_UPDATE_ROM_LIST = 2;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// dialog is set in threadSearchingRoms before the thread starts, so it is non-null
				// here. The rows that the search found replace the shown ones on the UI thread.
				dialog.dismiss();
				mGameRomList.clear();
				mGameRomList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				mGameRomListAdapter.notifyDataSetChanged();
				break;
			// Sent delayed by updateList when the cache gave no ROMs, so a full search follows.
			case 1:
				updateList(true);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.list_view_template);
		mListView = findViewById(R.id.GameListView);
		mGameRomList = new ArrayList<HashMap<String, Object>>();
		mGameRomListAdapter = new SimpleAdapter(this, mGameRomList, R.layout.game_list, new String[] { "RomIndex",
				"RomType", "RomFileName" }, new int[] { R.id.RomIndex, R.id.RomType, R.id.RomFileName });
		mListView.setAdapter(mGameRomListAdapter);
		setListItemClickListener(mListView);
		GameSettings gs = new GameSettings(this);
		// The flag is cleared before the first search starts, so later launches read the cache
		// instead.
		if (gs.isFirstRun()) {
			gs.setFirstRun(false);
			updateList(true);
		} else
			updateList(false);
	}

	private void setListItemClickListener(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adaptor, View view, int position, long id) {
				String romfile = getRomFullPath(position);
				startGame(romfile);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_UPDATE_ROM_LIST, Menu.NONE, "Search ROM ...").setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, MENU_HELP, Menu.NONE, "Help").setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, MENU_ABOUT, Menu.NONE, "About").setIcon(android.R.drawable.ic_menu_info_details);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_ABOUT:
			showAbout();
			break;
		case MENU_HELP:
			showHelp();
			break;
		case MENU_UPDATE_ROM_LIST:
			updateList(true);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * The dialog can be cancelled, but that only hides it; the walk goes on and still posts its
	 * result.
	 */
	private void threadSearchingRoms() {
		dialog = new ProgressDialog(RomSelector.this);
		dialog.setMessage("Searching roms in sdcard\n" + "It may take several minutes\n" + "Please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		final ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
		new Thread() {
			public void run() {
				try {
					// The whole card is walked off the main thread into its own list, which the shown
					// list takes in message 0. This can take minutes, and the cache is rewritten only
					// after the walk ends.
					updateRomList("/sdcard", found);
					saveRomListToCache(CACHE_FILE, found);
				} catch (Exception e) {
					Log.e(LOG_TAG, e.toString());
				}
				handler.obtainMessage(0, found).sendToTarget();
			}
		}.start();
	}

	/**
	 * Clears the shown rows first. Without a search, the cache fills mGameRomList on the UI
	 * thread; an empty or missing cache falls back to a search after one second.
	 */
	public void updateList(boolean bSearchSdcard) {
		mGameRomList.clear();
		mGameRomListAdapter.notifyDataSetChanged();
		if (bSearchSdcard == false) {
			if (loadRomListFromCache(CACHE_FILE) > 0) {
				mGameRomListAdapter.notifyDataSetChanged();
			} else
				handler.sendEmptyMessageDelayed(1, 1000);
		} else {
			threadSearchingRoms();
		}
	}

	private void showHelp() {
		new AlertDialog.Builder(this).setTitle("Help").setMessage(R.string.help_contents)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	private void updateRomList(String directory, ArrayList<HashMap<String, Object>> list) {
		// Rows are numbered on from the list's size, across all subdirectories.
		File dir = new File(directory);
		File[] files = dir.listFiles();
		// unreadable directories yield no listing
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				updateRomList(file.getAbsolutePath(), list);
			} else if (isGameRomFile(file.getName())) {
				// Indexes continue from the list's current size, so if 3 ROMs are already found,
				// the next one is numbered 4.
				addFileToListview(list, list.size() + 1, file.getAbsolutePath());
			}
		}
	}

	/**
	 * Rows from addFileToListview hold only String values, so the cast holds; the full path is
	 * kept apart from the shown file name.
	 */
	private String getRomFullPath(int position) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> rom = (HashMap<String, String>) mGameRomListAdapter.getItem(position);
		return rom.get("FullRomFileName");
	}

	/**
	 * Returns the number of paths read, so 0 means the cache is missing, empty or unreadable. Rows
	 * are numbered from 1, and lines are used as given, without checking the extension.
	 */
	private int loadRomListFromCache(String cacheFile) {
		int nRom = 0;
		File fc = new File(cacheFile);
		if (!fc.exists())
			return 0;

		// An empty path is enough here, since the version file does not depend on the ROM; upgrade
		// switches the object to each ROM in turn.
		RecordName record = new RecordName("");
		boolean bDoUpgrade = record.isUpgradeRequired();

		try {
			FileReader r = new FileReader(fc);
			BufferedReader br = new BufferedReader(r);
			String romFile;
			int index = 1;
			try {
				while ((romFile = br.readLine()) != null) {
					addFileToListview(mGameRomList, index, romFile);
					index++;
					if (bDoUpgrade)
						record.upgrade(romFile);
					nRom++;
				}
				br.close();
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The version is stored even if reading stopped on an error, so the move is not tried
		// again for ROMs that were not reached.
		if (bDoUpgrade)
			record.updateDone();
		return nRom;
	}

	/**
	 * Overwrites the cache with the full path of each row, in list order.
	 */
	private void saveRomListToCache(String cacheFile, ArrayList<HashMap<String, Object>> list) {
		File fc = new File(cacheFile);
		File dir = new File(fc.getParent());
		if (!dir.exists())
			dir.mkdirs();

		try {
			fc.createNewFile();
			FileOutputStream fos = new FileOutputStream(fc);
			PrintWriter pw = new PrintWriter(fos);
			for (int i = 0; i < list.size(); i++) {
				pw.println(list.get(i).get("FullRomFileName"));
			}
			pw.flush();
			pw.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "RomIndex", "RomType" and "RomFileName" are bound to the row views; "FullRomFileName" is
	 * kept for starting the game and for the cache.
	 */
	private void addFileToListview(ArrayList<HashMap<String, Object>> list, int index, String filename) {
		HashMap<String, Object> newItem = new HashMap<String, Object>();

		File file = new File(filename);

		newItem.put("RomIndex", "" + index);
		newItem.put("RomType", getGameType(filename));
		newItem.put("RomFileName", file.getName());
		newItem.put("FullRomFileName", filename);
		list.add(newItem);
	}

	/**
	 * Upper-cases the text after the last dot, so "Foo.gba" gives "GBA" and "foo.zip" gives "". A
	 * name with no dot is compared whole.
	 */
	public static String getGameType(String filename) {
		String type = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toUpperCase();
		if (type.equals("GBA"))
			return type;
		return "";
	}

	public static boolean isGameRomFile(String file) {
		if (getGameType(file).length() > 0)
			return true;
		return false;
	}

	/**
	 * Starts the emulator with the selected ROM.
	 * 
	 * @param name
	 *            Full path of the selected ROM
	 */
	private void startGame(String name) {
		Intent intent = new Intent();
		intent.setClass(RomSelector.this, GBAMain.class);
		intent.putExtra(EXTRA_ROM_SELECT, name);
		startActivity(intent);
	}

	/**
	 * Shows a fixed about dialog whose OK button only closes it.
	 */
	private void showAbout() {
		new AlertDialog.Builder(this).setTitle("2131034185v1.3.9")
				.setMessage("2131034186\n2131034187v1.3.9\n\n21310341892010-12-16\n2131034190author@example.com\n")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
