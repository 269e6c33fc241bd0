/*
 * Runs a ROM through CoreNativeImpl in a full-screen activity and turns touches on the on-screen
 * controls into key events for it. onCreate takes the ROM path from the intent, starts the game,
 * then setVpad wires the directional stick to an inline listener that tracks held directions as
 * bits, and wires the other buttons to this class's onTouch. Saving and loading open RecordSlot
 * for a result, and onActivityResult then saves to or loads the chosen slot. The options menu
 * toggles button size and visibility through MenuItem fields that exist only once
 * onCreateOptionsMenu has run. Automatic saves go to GAME_SLOT_AUTO in onSaveInstanceState and
 * when the activity finishes.
 */
package com.jk.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norvarix.game.RecordName;
import com.norvarix.game.RecordSlot;

public class GameMain extends Activity implements View.OnTouchListener {
	final static String LOG_TAG = "GVBA_MAIN";
	final static String GVBA_ALIVE = "GVBA_ALIVE";

	public final static int MENU_NEW_GAME = 2;

	public final static int MENU_LOAD_GAME = 4;
	public final static int MENU_SAVE_GAME = 3;
	public final static int MENU_ZOOM_BUTTON = 5;
	public final static int MENU_SHOW_HIDE_KEYS = 6;
	public final static int MENU_SHOW_HIDE_LR_KEYS = 7;

	private ImageView gameView;
	private boolean gameResumeMode;
	private String romFilename;
	private CoreNativeImpl gameHelper;

	/**
	 * Pixel size of one cell in the touch grid that XXXX_onTouchEvent uses to place the cross and
	 * buttons.
	 */
	private int key_w = 80;
	private int key_h = 80;

	private VirtualDPad mVStick = null;
	private boolean mShowLargeButton;
	private MenuItem zoomButton;
	private boolean softKeyVisible;
	private MenuItem softKeys;
	private boolean mLeftRightKeyVisible;
	private MenuItem mnLRShowHide;

	/**
	 * Direction bits from VirtualDPad.getPosition for the latest stick touch; mVstickLastPos holds
	 * the bits whose keys were last sent down, and the two are diffed to produce press and release
	 * events.
	 */
	private int mVstickPosition = 0;
	private int mVstickLastPos = 0;
	private float mVstickX = 0.0f;
	private float mVstickY = 0.0f;
	
	/**
	 * Request codes for RecordSlot; onActivityResult switches on them to decide whether the
	 * returned slot is saved or loaded.
	 */
	private static final int SAVE_CODE = 0;
	private static final int LOAD_CODE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.gamemain);
		gameView = findViewById(R.id.GameImageView);
		// gameResumeMode is never assigned in this class, so it passes false here.
		gameHelper = new CoreNativeImpl(this, gameView, gameResumeMode, false);

		Intent myIntent = getIntent();

		Uri uri = myIntent.getData();

		// A data URI, as when the activity is opened on a file, wins over the "ROM_FILE" extra;
		// romFilename later names the screenshot files and is passed on to RecordSlot.
		if (uri != null) {
			romFilename = uri.getPath();
		} else {
			romFilename = myIntent.getStringExtra("ROM_FILE");
		}

		gameHelper.setSavePath(RecordName.ROOT_DIR());
		gameHelper.StartGame(romFilename, 0);

		// Must come after setContentView, since setVpad looks up the stick and button views in
		// that layout.
		setVpad();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// New game is offered only in compatible mode and is carried out by loading
		// GAME_SLOT_NONE.
		if (GSettings.isCompatibleMode()) {
			menu.add(0, MENU_NEW_GAME, 0, getResources().getString(R.string.menu_newgame));
		}
		menu.add(0, MENU_SAVE_GAME, 0, getResources().getString(R.string.menu_savegame));
		menu.add(0, MENU_LOAD_GAME, 0, getResources().getString(R.string.menu_loadgame));
		zoomButton = menu.add(0, MENU_ZOOM_BUTTON, 0, getResources().getString(R.string.menu_show_large_button));
		// The flags are set to match the titles just given, so each later toggle flips both the
		// state and the label together.
		mShowLargeButton = false;
		softKeys = menu.add(0, MENU_SHOW_HIDE_KEYS, 0, getResources().getString(R.string.menu_hide_softkeys));
		softKeyVisible = true;
		mnLRShowHide = menu.add(0, MENU_SHOW_HIDE_LR_KEYS, 0, getResources().getString(R.string.menu_show_LR_keys));
		mLeftRightKeyVisible = false;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case MENU_NEW_GAME:
			gameHelper.loadGame(RecordName.GAME_SLOT_NONE);
			break;

		case MENU_SAVE_GAME:
			saveGame();
			break;

		case MENU_LOAD_GAME:
			loadGame();
			break;

		case MENU_SHOW_HIDE_KEYS:
			softKeyVisible = !softKeyVisible;
			setSoftkeyVisible(softKeyVisible);
			updateMenuLabels();
			break;

		case MENU_SHOW_HIDE_LR_KEYS:
			mLeftRightKeyVisible = !mLeftRightKeyVisible;
			// GONE takes the L and R buttons out of the layout entirely instead of just hiding
			// them.
			int	lrStat = View.GONE;
			if (mLeftRightKeyVisible) {
				lrStat = View.VISIBLE;
			}
			findViewById(R.id.btn_left).setVisibility(lrStat);
			findViewById(R.id.btn_right).setVisibility(lrStat);
			updateMenuLabels();	
			break;		
		// The button images and the VirtualDPad geometry change together so the stick's touch
		// zones match its drawn size; mVStick was created in setVpad during onCreate.
		case MENU_ZOOM_BUTTON:
			mShowLargeButton = !mShowLargeButton;
			showButtons(mShowLargeButton);
			if (mShowLargeButton) {
				mVStick.updateResize2x();
				zoomButton.setTitle(getResources().getString(R.string.menu_show_small_button));
			} else {
				mVStick.updateResize1x();
				zoomButton.setTitle(getResources().getString(R.string.menu_show_large_button));
			}
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Negative slots are rejected with false; otherwise the core writes the state and then the
	 * screen is saved to the path RecordName gives for this ROM and slot.
	 */
	private boolean saveGame(int slot) {
		if (slot < 0) {
			return false;
		}
		gameHelper.saveGame(slot);
		RecordName record = new RecordName(romFilename);
		gameHelper.saveGameScreen(record.getScreenShot(slot));
		return true;
	}

	/**
	 * Opens RecordSlot in save mode; the picked slot comes back in onActivityResult under
	 * SAVE_CODE.
	 */
	private void saveGame() {
		Intent i = new Intent();
		i.setClass(this, RecordSlot.class);
		i.putExtra("ROM_FILE", romFilename);
		i.putExtra("DIAG_MODE", RecordSlot.DIAG_MODE_SAVE);
		startActivityForResult(i, SAVE_CODE);
	}

	private void loadGame() {
		Intent i = new Intent();
		i.setClass(this, RecordSlot.class);
		i.putExtra("ROM_FILE", romFilename);
		i.putExtra("DIAG_MODE", RecordSlot.DIAG_MODE_LOAD);
		startActivityForResult(i, LOAD_CODE);
	}

	@Override
	protected void onActivityResult(int req, int res, Intent it) {
		// Cancelled results are ignored; a save accepts any non-negative slot because saveGame
		// only rejects negatives, while a load is range-checked below.
		if (res != RESULT_CANCELED) {
			switch (req) {
			case SAVE_CODE:
				if (it.hasExtra("SLOT")) {
					int slot = it.getIntExtra("SLOT", RecordName.GAME_SLOT_NONE);
					saveGame(slot);
				} else {
					Log.w(LOG_TAG, "WARNING, no slot selected in saving");
				}
				break;
			case LOAD_CODE:
				if (it.hasExtra("SLOT")) {
					int slot = it.getIntExtra("SLOT", RecordName.GAME_SLOT_NONE);
					// Only slots GAME_SLOT_MIN through GAME_SLOT_MAX are loaded; any other value is
					// dropped without a message.
					if (slot >= RecordName.GAME_SLOT_MIN && slot <= RecordName.GAME_SLOT_MAX) {
						gameHelper.loadGame(slot);
					}
				} else {
					Log.w(LOG_TAG, "WARNING, no slot selected in loading");

				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Covers the stick, A, B, Select and Start; L and R have their own menu toggle.
	 */
	private void setSoftkeyVisible(boolean isVisible) {
		int stat = View.GONE;
		if (isVisible) {
			stat = View.VISIBLE;
		}

		findViewById(R.id.vstick).setVisibility(stat);
		findViewById(R.id.btn_a).setVisibility(stat);
		findViewById(R.id.btn_b).setVisibility(stat);
		findViewById(R.id.btn_select).setVisibility(stat);
		findViewById(R.id.btn_start).setVisibility(stat);	
		softKeyVisible = isVisible;
		updateMenuLabels();	
	}

	/**
	 * Needs the MenuItems from onCreateOptionsMenu, so it may only run after the menu has been
	 * built.
	 */
	void updateMenuLabels() {
		// LR
		if (mLeftRightKeyVisible) {
			mnLRShowHide.setTitle(getResources().getString(R.string.menu_hide_LR_keys));
		} else {
			mnLRShowHide.setTitle(getResources().getString(R.string.menu_show_LR_keys));
		}
		
		// softkeys
		if (softKeyVisible) {
			softKeys.setTitle(getResources().getString(R.string.menu_hide_softkeys));
		} else {
			softKeys.setTitle(getResources().getString(R.string.menu_show_softkeys));
		}

	}

	private void showButtons(boolean enableLargeIcon) {
		ImageButton btn = null;
		if (enableLargeIcon) {
			btn = findViewById(R.id.vstick);
			btn.setImageResource(R.drawable.vstick_big);

			btn = findViewById(R.id.btn_a);
			btn.setImageResource(R.drawable.btn_a_big);

			btn = findViewById(R.id.btn_b);
			btn.setImageResource(R.drawable.btn_b_big);

			btn = findViewById(R.id.btn_select);
			btn.setImageResource(R.drawable.btn_select_big);

			btn = findViewById(R.id.btn_start);
			btn.setImageResource(R.drawable.btn_start_big);
		} else {
			btn = findViewById(R.id.vstick);
			btn.setImageResource(R.drawable.vstick);

			btn = findViewById(R.id.btn_a);
			btn.setImageResource(R.drawable.btn_a);

			btn = findViewById(R.id.btn_b);
			btn.setImageResource(R.drawable.btn_b);

			btn = findViewById(R.id.btn_select);
			btn.setImageResource(R.drawable.btn_select);

			btn = findViewById(R.id.btn_start);
			btn.setImageResource(R.drawable.btn_start);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The autosave slot takes the automatic saves, both here and when the activity finishes.
		saveGame(RecordName.GAME_SLOT_AUTO);
	}

	@Override
	public void onStop() {
		super.onStop();
		gameHelper.pause();
	}

	@Override
	public void onResume() {

		super.onResume();
		gameHelper.resume();

	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is destroyed to be recreated, so only a real exit
		// writes the autosave and stops the core.
		if (isFinishing()) {
			saveGame(RecordName.GAME_SLOT_AUTO);
			gameHelper.stop();
		}
	}

	/**
	 * Maps a touch on the game view to one key: a cross in the three leftmost key_w columns near
	 * the bottom, and four equal horizontal bands in the right third for Select, Start, B and A.
	 * Example with h = 480 and key_w = key_h = 80: x = 40, y = 360 lies between 320 and 400,
	 * giving KEY_LEFT. Strict comparisons leave the exact grid lines, such as x == 80, with no
	 * key.
	 */
	public boolean XXXX_onTouchEvent(MotionEvent event) {
		int w = gameView.getWidth();
		int h = gameView.getHeight();
		int x = (int) event.getX();
		int y = (int) event.getY();
		int key = 0;

		if (x < key_w) {
			if ((y > (h - key_h * 2)) && (y < (h - key_h))) {
				key = KeyCode.KEY_LEFT;
			}
		} else if ((x > key_w) && (x < (key_w * 2))) {
			if ((y > (h - key_h * 3)) && (y < (h - key_h * 2))) {
				key = KeyCode.KEY_UP;
			}
			else if (y > (h - key_h)) {
				key = KeyCode.KEY_DOWN;
			}
		} else if ((x > (key_w * 2)) && (x < (key_w * 3)) && (y > (h - key_h * 2)) && (y < (h - key_h))) {
			key = KeyCode.KEY_RIGHT;
		} else if (x > (w * 2 / 3)) {
			if (y < (h / 4)) {
				key = KeyCode.KEY_SELECT;
			}
			else if (y < (h / 2)) {
				key = KeyCode.KEY_START;
			}
			else if (y < (h * 3 / 4)) {
				key = KeyCode.KEY_BUTTON_B;
			} else {
				key = KeyCode.KEY_BUTTON_A;
			}
		}

		// Only a press is sent here, with no matching release.
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && (key != 0)) {
			gameHelper.sendKey(KeyCode.KEY_ACTION_DOWN, key);
		}
		return true;
	}

	void setVpad() {

		ImageButton vstick = findViewById(R.id.vstick);

		int vsticksize = 120;

		mVStick = new VirtualDPad(vsticksize, vsticksize, 24);
		vstick.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent evt) {

				int action;

				// While the game is not running, touches are consumed without sending keys or
				// changing the stored stick state.
				if (!gameHelper.isGameRunning()) {
					return true;
				}

				action = evt.getAction();

				if (action == MotionEvent.ACTION_MOVE) {
					mVstickX = evt.getX();
					mVstickY = evt.getY();

					mVstickPosition = mVStick.getPosition(mVstickX, mVstickY);

					// Sliding within the same zone sends nothing.
					if (mVstickPosition == mVstickLastPos) {
						return true;
					}

					// XOR keeps only the direction bits that changed. Changed bits set now are
					// presses, and changed bits set before are releases. Example: last 1 (up), now
					// 3 (up+right): mask 2, pressed 2, released 0, so only right is pressed and up
					// stays held.
					int mask = mVstickPosition ^ mVstickLastPos;

					// Keeps only the low four bits, so a change in any other bit is not treated as
					// a press or release.
					mask &= 0x0f;

					int pressed = mVstickPosition & mask;
					int released = mVstickLastPos & mask;

					// release buttons
					if ((released & VirtualDPad.DPAD_UP) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_UP, KeyCode.KEY_UP);
					}
					if ((released & VirtualDPad.DPAD_LEFT) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_UP, KeyCode.KEY_LEFT);
					}
					if ((released & VirtualDPad.DPAD_DOWN) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_UP, KeyCode.KEY_DOWN);
					}
					if ((released & VirtualDPad.DPAD_RIGHT) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_UP, KeyCode.KEY_RIGHT);
					}

					// press buttons
					if ((pressed & VirtualDPad.DPAD_UP) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_DOWN, KeyCode.KEY_UP);
					}
					if ((pressed & VirtualDPad.DPAD_LEFT) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_DOWN, KeyCode.KEY_LEFT);
					}
					if ((pressed & VirtualDPad.DPAD_DOWN) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_DOWN, KeyCode.KEY_DOWN);
					}
					if ((pressed & VirtualDPad.DPAD_RIGHT) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_DOWN, KeyCode.KEY_RIGHT);
					}

					if (mVstickPosition != mVstickLastPos) {
						mVstickLastPos = mVstickPosition;
					}
				} else if (action == MotionEvent.ACTION_DOWN) {

					mVstickX = evt.getX();
					mVstickY = evt.getY();

					mVstickPosition = mVStick.getPosition(mVstickX, mVstickY);

					// The stored state is rebuilt from only the four direction bits sent down, so
					// mVstickLastPos matches exactly the keys the core sees as held.
					int actualPosition = 0;
					if ((mVstickPosition & VirtualDPad.DPAD_UP) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_DOWN, KeyCode.KEY_UP);
						actualPosition |= VirtualDPad.DPAD_UP;

					}
					if ((mVstickPosition & VirtualDPad.DPAD_LEFT) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_DOWN, KeyCode.KEY_LEFT);
						actualPosition |= VirtualDPad.DPAD_LEFT;

					}
					if ((mVstickPosition & VirtualDPad.DPAD_DOWN) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_DOWN, KeyCode.KEY_DOWN);
						actualPosition |= VirtualDPad.DPAD_DOWN;
					}
					if ((mVstickPosition & VirtualDPad.DPAD_RIGHT) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_DOWN, KeyCode.KEY_RIGHT);
						actualPosition |= VirtualDPad.DPAD_RIGHT;

					}
					mVstickLastPos = actualPosition;
					mVstickPosition = actualPosition;

				} else if (action == MotionEvent.ACTION_UP) {

					// Lifting the finger releases every held direction and clears both states;
					// other actions, such as a cancel, leave the keys held.
					if ((mVstickLastPos & VirtualDPad.DPAD_UP) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_UP, KeyCode.KEY_UP);
					}
					if ((mVstickLastPos & VirtualDPad.DPAD_LEFT) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_UP, KeyCode.KEY_LEFT);
					}
					if ((mVstickLastPos & VirtualDPad.DPAD_DOWN) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_UP, KeyCode.KEY_DOWN);
					}
					if ((mVstickLastPos & VirtualDPad.DPAD_RIGHT) != 0) {
						gameHelper.sendKey(KeyCode.KEY_ACTION_UP, KeyCode.KEY_RIGHT);
					}
					mVstickLastPos = 0;
					mVstickPosition = 0;
				}
				return true;
			}
		});

		// These six buttons share this activity's onTouch, which tells them apart by view id.
		ImageButton btn = findViewById(R.id.btn_select);
		btn.setOnTouchListener(this);

		btn = findViewById(R.id.btn_start);
		btn.setOnTouchListener(this);

		btn = findViewById(R.id.btn_a);
		btn.setOnTouchListener(this);

		btn = findViewById(R.id.btn_b);
		btn.setOnTouchListener(this);

		btn = findViewById(R.id.btn_left);
		btn.setOnTouchListener(this);
		
		btn = findViewById(R.id.btn_right);
		btn.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = -1;
		int key = 0;
		switch (v.getId()) {
		case R.id.btn_right:
			key = KeyCode.KEY_BUTTON_R;
			break;
		case R.id.btn_left:
			key = KeyCode.KEY_BUTTON_L;
			break;
		case R.id.btn_select:
			key = KeyCode.KEY_SELECT;
			break;
		case R.id.btn_start:
			key = KeyCode.KEY_START;
			break;
		case R.id.btn_b:
			key = KeyCode.KEY_BUTTON_B;
			break;
		case R.id.btn_a:
			key = KeyCode.KEY_BUTTON_A;
			break;
		default:
			break;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			action = KeyCode.KEY_ACTION_DOWN;
			break;
		case MotionEvent.ACTION_UP:
			action = KeyCode.KEY_ACTION_UP;
			break;
		default:
			break;
		}
		if (key != 0 && action != -1) {
			gameHelper.sendKey(action, key);
		}
		return true;
	}
}
