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

	private final int mWidth;
	private final int mHeight;
	private final int mDeadZone;
	// 1 for the normal buttons, 2 for the large ones.
	private int mScale = 1;

	public VirtualDPad(int width, int height, int deadZone) {
		mWidth = width;
		mHeight = height;
		mDeadZone = deadZone;
	}

	public void updateResize1x() {
		mScale = 1;
	}

	public void updateResize2x() {
		mScale = 2;
	}

	/**
	 * x and y are in the pad view's coordinates, y growing downwards.
	 */
	public int getPosition(float x, float y) {
		float dx = x - mWidth * mScale / 2.0f;
		float dy = mHeight * mScale / 2.0f - y;
		float deadZone = mDeadZone * mScale;
		if (dx * dx + dy * dy < deadZone * deadZone) {
			return 0;
		}
		int sector = Math.round((float) (Math.atan2(dy, dx) / (Math.PI / 4))) & 7;
		return SECTOR_BITS[sector];
	}
}
