/*
 * Activity that shows the save slots of one ROM and returns the slot the user taps. The caller
 * passes the ROM path and a save or load mode as extras. A worker thread builds one row per slot
 * from RecordName's files, and handler message 0 then refreshes the list on the UI thread and
 * makes it visible. A tap maps the row back to a slot and finishes with RESULT_OK and the slot
 * under "SLOT".
 */
package com.norvarix.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jk.game.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordSlot extends Activity {
	static final String LOG_TAG = "RECORD_SLOT";

	public static final String ROM_FILE_KEY = "ROM_FILE";
	public static final String DIAG_MODE_KEY = "DIAG_MODE";
	private String mRomFile = "";
	private int mDiagMode = DIAG_MODE_NONE;
	static final int DIAG_MODE_NONE = 0;
	public static final int DIAG_MODE_SAVE = 1;
	public static final int DIAG_MODE_LOAD = 2;

	private SimpleAdapter mListAdapter;
	private Resources mRes;
	private ListView mListView;
	private RecordName mRecord;
	private ArrayList<HashMap<String, Object>> mRecordList;
	/**
	 * Message 0 comes from the loading thread once rows exist; it closes the progress dialog and
	 * shows the list that onCreate hid.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null)
					dialog.dismiss();
				mListAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.record_slot);

		mRes = getResources();
		Intent myIntent = getIntent();
		if (myIntent.hasExtra(DIAG_MODE_KEY))
			mDiagMode = myIntent.getIntExtra(DIAG_MODE_KEY, DIAG_MODE_NONE);
		// finish() only schedules the close, so onCreate runs on with the defaults, e.g. an empty
		// ROM path.
		if (mDiagMode != DIAG_MODE_SAVE && mDiagMode != DIAG_MODE_LOAD) {
			Log.e(LOG_TAG, "no diag mode (save/load). Quit");
			finish();
		}

		if (myIntent.hasExtra(ROM_FILE_KEY)) {
			mRomFile = myIntent.getStringExtra(ROM_FILE_KEY);
		} else {
			Log.e(LOG_TAG, "None ROM file provided. Quit");
			finish();
		}

		if (mDiagMode == DIAG_MODE_SAVE)
			setTitle(R.string.title_savegame);
		else
			setTitle(R.string.title_loadgame);

		mRecord = new RecordName(mRomFile);
		mListView = findViewById(R.id.RecordSlotView);
		// Hidden until handler message 0 reports the rows are built.
		mListView.setVisibility(View.GONE);
		mRecordList = new ArrayList<HashMap<String, Object>>();
		mListAdapter = new SimpleAdapter(getApplicationContext(), mRecordList, R.layout.record_listitems, new String[] {
				"ItemImage", "ItemTitle", "ItemText" },

		new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });
		mListView.setAdapter(mListAdapter);
		setListItemClickListener(mListView);

		threadLoadRecord();
	}

	private void threadLoadRecord() {
		dialog = new ProgressDialog(RecordSlot.this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		new Thread() {
			public void run() {
				try {
					updateListView(mListView);
				} catch (Exception e) {
					Log.e(LOG_TAG, e.toString());
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Runs on the worker thread, adding one row per slot to the adapter's backing list. Each row
	 * holds the slot name, the save time or a not-found text, and the screenshot or a default
	 * image.
	 */
	private void updateListView(ListView view) {
		int slot_begin = 0;
		int slot_end = RecordName.GAME_SLOT_MAX;

		// Save mode starts at slot 1, so the autosave slot cannot be overwritten by hand; load
		// mode lists slots 0 to 4.
		if (mDiagMode == DIAG_MODE_SAVE)
			slot_begin = RecordName.GAME_SLOT_MIN + 1;
		else
			slot_begin = RecordName.GAME_SLOT_MIN;
		for (int slot = slot_begin; slot <= slot_end; slot++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			if (mRecord.isExist(slot)) {
				item.put("ItemTitle", mRecord.getSlotName(mRes, slot));
				item.put("ItemText", mRecord.getRecordTime(slot));
				if (mRecord.hasScrenshot(slot))
					item.put("ItemImage", mRecord.getScreenShot(slot));
				else
					item.put("ItemImage", R.drawable.gvba);
			} else {
				item.put("ItemTitle", mRecord.getSlotName(mRes, slot));
				item.put("ItemText", getResources().getString(R.string.record_not_found));
				item.put("ItemImage", R.drawable.gvba);
			}

			mRecordList.add(item);
		}
		handler.sendEmptyMessage(0);
	}

	void setListItemClickListener(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adaptor, View view, int position, long id) {
				Intent intent = new Intent();
				// Save mode lists slots from 1, so row 0 is slot 1 and row 2 is slot 3; in load
				// mode the row index is the slot.
				int slot = mDiagMode == DIAG_MODE_SAVE ? position + 1 : position;
				intent.putExtra("SLOT", slot);
				RecordSlot.this.setResult(RESULT_OK, intent);
				RecordSlot.this.finish();
			}
		});
	}
}
