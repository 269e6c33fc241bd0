/*
 * Key input values passed to the core's sendKey: two action values (1 down, 0 up) and one bit per
 * button, from A = 1 to L = 512, so keys can be combined.
 */
package com.jk.game;

public interface KeyCode {
	public static final int KEY_ACTION_DOWN = 1;
	public static final int KEY_ACTION_UP = 0;
	public static final int KEY_BUTTON_A = 1;
	public static final int KEY_BUTTON_B = 2;
	public static final int KEY_SELECT = 4;
	public static final int KEY_START = 8;
	public static final int KEY_RIGHT = 16;
	public static final int KEY_LEFT = 32;
	public static final int KEY_UP = 64;
	public static final int KEY_DOWN = 128;
	public static final int KEY_BUTTON_R = 256;
	public static final int KEY_BUTTON_L = 512;
	
	/**
	 * Each sum adds distinct bits, so it equals an OR; for example KEY_UP_RIGHT is 64 + 16 = 80,
	 * and KEY_LR_UD is 240, all four directions.
	 */
	public static final int KEY_UP_DOWN = (KEY_UP + KEY_DOWN);
	public static final int KEY_LEFT_RIGHT = (KEY_LEFT + KEY_RIGHT);

	public static final int KEY_DOWN_LEFT = (KEY_DOWN + KEY_LEFT);
	public static final int KEY_DOWN_RIGHT = (KEY_DOWN + KEY_RIGHT);
	public static final int KEY_UP_LEFT = (KEY_UP + KEY_LEFT);
	public static final int KEY_UP_RIGHT = (KEY_UP + KEY_RIGHT);
	public static final int KEY_LR_UD = (KEY_LEFT_RIGHT + KEY_UP_DOWN);
}
