/*
 * Maps a ROM path to per-slot save-state (.sav) and screenshot (.png) file names under a hidden
 * folder on external storage. It also moves saves from an older layout that kept them beside the
 * ROM. changeRomFile derives both the new and old path prefixes, and every name, exists and delete
 * method builds on them, so it must run before any of them. A version file records which layout is
 * in use: isUpgradeRequired compares it with VERSION, upgrade renames one ROM's old files, and
 * updateDone stores VERSION so the move is done once.
 */
package com.norvarix.game;

import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.jk.game.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class RecordName {
	private static final String LOG_TAG = "GBA_RECORD";

	/**
	 * Layout version stored by updateDone; a stored value below it means saves may still sit in
	 * the old layout.
	 */
	public static final int VERSION = 2;

	/**
	 * Slots run from 0 to 4, and slot 0 is the autosave; RecordSlot leaves it out when saving.
	 */
	public static final int GAME_SLOT_MAX = 4;
	public static final int GAME_SLOT_MIN = 0;
	public static final int GAME_SLOT_NONE = -1;
	public static final int GAME_SLOT_AUTO = 0;
	public static final int GAME_SLOT_1 = 1;
	public static final int GAME_SLOT_2 = 2;
	public static final int GAME_SLOT_3 = 3;
	public static final int GAME_SLOT_4 = 4;

	private static final String VERSION_FILE = "/sdcard/.gvba/.record_version";

	/**
	 * Creates both hidden folders if they are absent, ignoring whether mkdirs succeeds.
	 */
	public static void PrepareFolders() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/.gvba");
		if (!dir.exists())
			dir.mkdirs();
		dir = new File(Environment.getExternalStorageDirectory() + "/.tigergame");
		if (!dir.exists())
			dir.mkdirs();
	}

	public static String ROOT_DIR() {
		return Environment.getExternalStorageDirectory() + "/.tigergame";
	}

	/**
	 * Path prefixes without a slot or extension: one under ROOT_DIR for the current layout, one
	 * beside the ROM for the old layout.
	 */
	private String mRootPathFile;
	private String mRootPathFileOld;
	private String mRomFileName;

	public RecordName(String path) {
		changeRomFile(path);
	}

	public String getScreenShot(int slot) {
		return mRootPathFile + "-" + slot + ".png";
	}

	private String getScreenShotOld(int slot) {
		return mRootPathFileOld + "-" + slot + ".png";
	}

	public String getRecordTime(int slot) {
		String time = "";
		File f = new File(getRecordFile(slot));
		if (f.exists() && f.length() > 0) {
			Date date = new Date(f.lastModified());
			time = date.toString();
		}
		return time;
	}

	/**
	 * A negative slot gives "UNKNOWN", slot 0 the autosave label, and any other slot the index
	 * label plus its number, e.g. slot 3 gives the label followed by " 3".
	 */
	public String getSlotName(Resources res, int slot) {
		String index_info = "UNKNOWN";
		if (slot < GAME_SLOT_MIN)
			index_info = "UNKNOWN";
		else if (slot == GAME_SLOT_AUTO)
			index_info = res.getString(R.string.record_name_autosave);
		else
			index_info = res.getString(R.string.record_name_index) + " " + slot;
		return index_info;
	}

	/**
	 * A zero-length file counts as no record, like a missing one.
	 */
	public boolean isExist(int slot) {
		File f = new File(getRecordFile(slot));
		return f.exists() && f.length() > 0;
	}

	public boolean isExistOld(int slot) {
		File f = new File(getRecordFileOld(slot));
		return f.exists() && f.length() > 0;
	}

	public boolean hasScrenshot(int slot) {
		File f = new File(getScreenShot(slot));
		return f.exists() && f.length() > 0;
	}

	public boolean hasScrenshotOld(int slot) {
		File f = new File(getScreenShotOld(slot));
		return f.exists() && f.length() > 0;
	}

	/**
	 * Same name as getRecordFile, but with a %d placeholder where the slot number goes, for
	 * printf-style formatting.
	 */
	public String getRecordFileCFormat() {
		return mRootPathFile + "-" + "%d" + ".sav";
	}

	public String getRecordFile(int slot) {
		return mRootPathFile + "-" + slot + ".sav";
	}

	private String getRecordFileOld(int slot) {
		return mRootPathFileOld + "-" + slot + ".sav";
	}

	/**
	 * Keeps only the file name, minus its last extension, under ROOT_DIR: "/sdcard/games/foo.gba"
	 * gives ROOT_DIR() + "/foo", so slot 2 becomes ".../foo-2.sav". The name must contain a dot,
	 * or substring(0, -1) throws. An empty path gives an empty prefix.
	 */
	private String getRootPathFile(String romfile) {
		String root = "";
		if (romfile.length() == 0)
			root = "";
		else {
			File file = new File(romfile);
			String name = file.getName();
			root = ROOT_DIR() + "/" + name.substring(0, name.lastIndexOf("."));
		}
		return root;
	}

	/**
	 * Keeps the ROM's own folder: "/sdcard/games/foo.gba" gives "/sdcard/games/foo", so old slot
	 * 16 was "/sdcard/games/foo-16.sav".
	 */
	private String getRootPathFileOld(String romfile) {
		String result = "";
		if (romfile.length() == 0)
			result = "";
		else
			result = romfile.substring(0, romfile.lastIndexOf("."));
		return result;
	}

	public void changeRomFile(String romfile) {
		mRomFileName = romfile;
		mRootPathFile = getRootPathFile(mRomFileName);
		mRootPathFileOld = getRootPathFileOld(mRomFileName);
	}

	/**
	 * Returns -1 when the file is absent. It returns 0 when opening or reading fails, or when the
	 * first line is no number.
	 */
	public int getRecordVersion() {
		int ver = 0;
		File fc = new File(VERSION_FILE);
		if (!fc.exists())
			ver = -1;
		else {
			try {
				FileReader r = new FileReader(fc);
				BufferedReader br = new BufferedReader(r);
				String ver_text;
				try {
					ver_text = br.readLine();
					br.close();
					r.close();
					// An empty file makes readLine return null, which parseInt also rejects, so
					// ver stays 0.
					ver = Integer.parseInt(ver_text);
				} catch (IOException | NumberFormatException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ver;
	}

	public void setRecordVersion(int version) {
		File fc = new File(VERSION_FILE);
		File dir = new File(fc.getParent());
		if (!dir.exists())
			dir.mkdirs();

		try {
			fc.createNewFile();
			FileOutputStream fos = new FileOutputStream(fc);
			PrintWriter pw = new PrintWriter(fos);
			pw.println("" + version);
			pw.flush();
			pw.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing file (-1) or an unreadable one (0) is below VERSION, so an upgrade is required. A
	 * stored 3 exceeds VERSION: the file is deleted and false is returned, and the next call reads
	 * -1.
	 */
	public boolean isUpgradeRequired() {
		int preVer = getRecordVersion();
		if (preVer > VERSION) // unlikely to happen
		{
			Log.w(LOG_TAG, "Funny! User install an old version");
			File fc = new File(VERSION_FILE);
			fc.delete();
		}
		return VERSION > preVer;
	}

	/**
	 * Moves the record with its ".prev" backup, then the screenshot. Each part moves only if its
	 * old file is non-empty, and renameTo results are ignored.
	 */
	private void up_merge(int oldSlot, int newSlot) {
		if (isExistOld(oldSlot)) {
			Log.d(LOG_TAG, "upgrade record " + getRecordFileOld(oldSlot) + " -> " + getRecordFile(newSlot));
			File src = new File(getRecordFileOld(oldSlot));
			File dst = new File(getRecordFile(newSlot));
			src.renameTo(dst);

			// move the .prev backup along with the record
			File src_prev = new File(getRecordFileOld(oldSlot) + ".prev");
			File dst_prev = new File(getRecordFile(newSlot) + ".prev");
			src_prev.renameTo(dst_prev);
		}
		if (hasScrenshotOld(oldSlot)) {
			Log.d(LOG_TAG, "upgrade screenshot " + getScreenShotOld(oldSlot) + " -> " + getScreenShot(newSlot));
			File src = new File(getScreenShotOld(oldSlot));
			File dst = new File(getScreenShot(newSlot));
			src.renameTo(dst);
		}
	}

	/**
	 * Old autosave slot 1 becomes new slot 0, and old slot 16 becomes new slot 1; other old slots
	 * stay where they are.
	 */
	public void upgrade(String romFile) {
		final int OLD_SLOT_AUTO = 1;
		final int OLD_SLOT_1 = 16;
		changeRomFile(romFile);
		up_merge(OLD_SLOT_AUTO, GAME_SLOT_AUTO);
		up_merge(OLD_SLOT_1, GAME_SLOT_1);
	}

	/**
	 * Call once after every listed ROM has been upgraded, so isUpgradeRequired then returns false.
	 */
	public void updateDone() {
		setRecordVersion(VERSION);
	}

	public void deleteRecord(int slot) {
		File sf = new File(getRecordFile(slot));
		sf.delete();
	}
}
