package com.jk.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

/**
 * Stand-in for the native emulator core (libgvba.so), which these machines cannot load: a
 * Robolectric shadow of CoreNative, named in robolectric.properties. It emulates no game. It keeps
 * the save path and ROM, shows one 240x160 frame made from the ROM's bytes through the class's own
 * event relays, holds the pressed keys as a bit mask, and saves and loads that mask as a record.
 * The native calls it does not implement, such as pause and resume, do nothing.
 */
@Implements(CoreNative.class)
public class ShadowCoreNative {
	static final int SCREEN_W = 240;
	static final int SCREEN_H = 160;

	private static final Object LOCK = new Object();
	private static int game = 0;
	private static String savePath = "";
	private static String romFile = "";
	private static int keys = 0;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void setSavePath(String path) {
		savePath = path;
	}

	/** Runs on the game thread: shows the first frame, then returns once the game is stopped. */
	@Implementation
	protected static int startGameNew(String gamefile, int type) throws InterruptedException {
		int mine;
		synchronized (LOCK) {
			mine = ++game;
			romFile = gamefile;
			keys = 0;
		}
		byte[] rom;
		try {
			rom = Files.readAllBytes(new File(gamefile).toPath());
		} catch (IOException e) {
			rom = new byte[0];
		}
		int[] frame = new int[SCREEN_W * SCREEN_H];
		for (int i = 0; i < frame.length && rom.length > 0; i++) {
			frame[i] = 0xff000000 | (rom[i % rom.length] & 0xff) * 0x010101;
		}
		relay("OnInitGraphics", ClassParameter.from(int.class, SCREEN_W), ClassParameter.from(int.class, SCREEN_H));
		relay("OnImageUpdate", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, SCREEN_W), ClassParameter.from(int.class, SCREEN_H),
				ClassParameter.from(int[].class, frame));
		synchronized (LOCK) {
			while (game == mine) {
				LOCK.wait();
			}
		}
		return 0;
	}

	private static void relay(String event, ClassParameter<?>... args) {
		ReflectionHelpers.callStaticMethod(CoreNative.class, event, args);
	}

	@Implementation
	protected static void stopGame() {
		synchronized (LOCK) {
			game++;
			LOCK.notifyAll();
		}
	}

	/** Between tests: ends any game still running and forgets the last one. */
	@Resetter
	public static void reset() {
		stopGame();
		synchronized (LOCK) {
			savePath = "";
			romFile = "";
			keys = 0;
		}
	}

	@Implementation
	protected static int keyEvent(int down, int keyCode) {
		synchronized (LOCK) {
			keys = down != 0 ? keys | keyCode : keys & ~keyCode;
		}
		return 0;
	}

	/** The record file, named as RecordName names it: <save path>/<ROM name>-<slot>.sav */
	private static File recordFile(int slot) {
		String name = new File(romFile).getName();
		int dot = name.lastIndexOf('.');
		return new File(savePath, (dot > 0 ? name.substring(0, dot) : name) + "-" + slot + ".sav");
	}

	@Implementation
	protected static int saveGame(int slot) {
		try (PrintWriter pw = new PrintWriter(recordFile(slot))) {
			synchronized (LOCK) {
				pw.println(keys);
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Slot -1 restarts the game; a missing record gives -1. */
	@Implementation
	protected static int loadGame(int slot) {
		int loaded = 0;
		if (slot >= 0) {
			try (BufferedReader br = new BufferedReader(new FileReader(recordFile(slot)))) {
				loaded = Integer.parseInt(br.readLine().trim());
			} catch (IOException e) {
				return -1;
			}
		}
		synchronized (LOCK) {
			keys = loaded;
		}
		return 0;
	}
}
