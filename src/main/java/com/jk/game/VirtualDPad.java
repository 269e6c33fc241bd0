package com.jk.game;

/**
 * Maps a touch on the on-screen d-pad image to direction bits: 1 up, 2 right, 4 down, 8 left. A
 * diagonal sets two bits; a touch within the dead zone round the centre sets none.
 */
public class VirtualDPad {
	public static final int DPAD_UP = 1;
	public static final int DPAD_RIGHT = 2;
	public static final int DPAD_DOWN = 4;
	public static final int DPAD_LEFT = 8;

	// Eight 45-degree sectors, counted anticlockwise from the right.
	private static final int[] SECTOR_BITS = { DPAD_RIGHT, DPAD_UP | DPAD_RIGHT, DPAD_UP, DPAD_UP | DPAD_LEFT,
			DPAD_LEFT, DPAD_DOWN | DPAD_LEFT, DPAD_DOWN, DPAD_DOWN | DPAD_RIGHT };

	private final int mBaseWidth;
	private final int mBaseHeight;
	private final int mBaseDeadZone;
	private int mWidth;
	private int mHeight;
	private int mDeadZone;

	public VirtualDPad(int width, int height, int deadZone) {
		mBaseWidth = width;
		mBaseHeight = height;
		mBaseDeadZone = deadZone;
		updateResize1x();
	}

	public void updateResize1x() {
		mWidth = mBaseWidth;
		mHeight = mBaseHeight;
		mDeadZone = mBaseDeadZone;
	}

	public void updateResize2x() {
		mWidth = mBaseWidth * 2;
		mHeight = mBaseHeight * 2;
		mDeadZone = mBaseDeadZone * 2;
	}

	/**
	 * x and y are in the pad view's coordinates, y growing downwards.
	 */
	public int getPosition(float x, float y) {
		float dx = x - mWidth / 2.0f;
		float dy = mHeight / 2.0f - y;
		if (dx * dx + dy * dy < mDeadZone * mDeadZone) {
			return 0;
		}
		int sector = Math.round((float) (Math.atan2(dy, dx) / (Math.PI / 4))) & 7;
		return SECTOR_BITS[sector];
	}
}
