package com.norvarix.game.gba;

import android.os.Bundle;

import com.jk.game.GameMain;
import com.norvarix.game.RomSelector;

/**
 * The game screen in boost mode. Its callers name the ROM in the "rom_selected" extra, which is
 * handed on as the "ROM_FILE" extra that GameMain reads.
 */
public class GBAMain extends GameMain {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("ROM_FILE", getIntent().getStringExtra(RomSelector.EXTRA_ROM_SELECT));
		super.onCreate(savedInstanceState);
	}
}
