/*
 * Lists the emulator ROMs found on external storage and launches the one the user taps. At
 * creation the list is filled from a cache file of full paths; if the cache gives no rows, help
 * appears after one second, otherwise a once-per-version notice may. A menu rescan walks /sdcard
 * on a worker thread, rewrites the cache and hands the result to the UI-thread handler, which
 * replaces the shown rows. Other menu items open settings, help or about, or switch the emulator
 * mode, which saves the choice and ends the process.
 */
package com.jk.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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

import com.norvarix.game.RecordName;
import com.norvarix.game.gba.GBAMain;
import com.norvarix.game.gba.GamePreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class GameList extends Activity {
	static final String LOG_TAG = "GAMELIST";
	/**
	 * Intent extra key that carries the ROM path when a game opens in boost mode.
	 */
	static final String EXTRA_ROM_SELECT = "rom_selected";
		
	/**
	 * Holds one full ROM path per line, in list order.
	 */
	private static final String CACHE_FILE = "/sdcard/.gvba/romlist_cache.txt";
    
    private ListView mListView;
    /**
     * Backing list of the adapter, which holds this same object, so it is cleared and refilled in
     * place and never reassigned.
     */
    private ArrayList<HashMap<String, Object>> mGameRomList;
    private SimpleAdapter mGameRomListAdapter;
    
    private Resources mRes;
    
    private static final String TIGER_GAME_PACKAGE_NAME = "com.norvarix.game";
    private static final String MARKET_SEARCH_URI = "http://market.android.com/search?q=pname:";
    
    /* Setting menu item ID */
    public static final int MENU_UPDATE_ROM_LIST = Menu.FIRST+1;
    public static final int MENU_COMPATIBLE_MODE = Menu.FIRST+2;
    public static final int MENU_SETTING = Menu.FIRST+3;
    
    public static final int MENU_HELP = Menu.FIRST+4;
    public static final int MENU_ABOUT = Menu.FIRST+5;
    
    /**
     * Kept so the mode item's title and icon can reflect the current setting when the menu is
     * built.
     */
    private MenuItem menuCompatibleMode = null;
    
    private ProgressDialog dialog = null;
    
    private AlertDialog mCurrentDlg = null;
    
	/**
	 * Created on the UI thread with the activity, so its messages run there: 0 delivers a finished
	 * scan in msg.obj, 1 shows help, 2 shows the new-feature notice and 3 starts a rescan.
	 */
	private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Dismisses the progress dialog and shows the list the scan filled, which replaces
                // the shown rows here on the UI thread.
                dialog.dismiss();
                mGameRomList.clear();
                mGameRomList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                mGameRomListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
            	break;
            case 1:                
                showHelp();
            	break;
            case 2:                
                showNewFeature();
            	break;
            case 3:
                threadSearchingRoms();
                break;
            default:
                break;
            }
        };
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gamelist);
		
		mRes = getResources();
		RecordName.PrepareFolders();
		// loadSettings fills the cached mode but leaves the lazy-load flag unset, so the first
		// isCompatibleMode call reads the file again.
		GSettings.loadSettings();

		mListView = findViewById(R.id.GameListView);
        mGameRomList = new ArrayList<HashMap<String, Object>>();
        // Each row map supplies index, type and file name to the row views; its FullRomFileName
        // entry is not shown but is read back when a row is tapped.
        mGameRomListAdapter = new SimpleAdapter(
        		this, 
        		mGameRomList, 
        		R.layout.romlist, 
        		new String[] {"RomIndex", "RomType","RomFileName"}, 
        		new int[] {R.id.RomIndex, R.id.RomType, R.id.RomFileName}
        );            
                
        mListView.setAdapter(mGameRomListAdapter);
        setListItemClickListener(mListView);
        
        // Startup reads the cache rather than scanning storage.
        updateList( false );   
        
        setTitle(R.string.title_romlist);
	}
	
	
	
	private void setListItemClickListener(ListView view) {
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adaptor, View view,
					int position, long id) {
				// The tapped position indexes the adapter's rows, which are the maps in
				// mGameRomList.
				String romFile = getRomFullPath(position);
				startGame(romFile);
			}
			
		});
	}

	
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {    
	    	menu.add(0, MENU_UPDATE_ROM_LIST, 0, getResources().getString(R.string.menu_updateromlist)).setIcon(
					android.R.drawable.ic_menu_search);
	    	menu.add(0, MENU_SETTING, 0, "Setting").setIcon(
					android.R.drawable.ic_menu_preferences);
	    	
	    	menuCompatibleMode = menu.add(0, MENU_COMPATIBLE_MODE, 0, 
	    			getResources().getString(R.string.menu_compatible_mode)).setIcon(
						android.R.drawable.ic_menu_agenda);
	    	// When compatible mode is on, the item takes the boost-mode title and icon instead.
	    	if( GSettings.isCompatibleMode() ){
	    		menuCompatibleMode.setTitle(getResources().getString(R.string.menu_boost_mode)).setIcon(
						android.R.drawable.ic_menu_sort_by_size);
	    	}
	    	
	    	menu.add(0, MENU_HELP, 0, getResources().getString(R.string.menu_help)).setIcon(
					android.R.drawable.ic_menu_help);
	    	menu.add(0, MENU_ABOUT, 0, getResources().getString(R.string.menu_about)).setIcon(
					android.R.drawable.ic_menu_info_details);
	        return super.onCreateOptionsMenu(menu);
	    }
	    
	    /**
	     * Handle menu items
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	switch (item.getItemId()) {	    	
	            case MENU_UPDATE_ROM_LIST:
	            	updateList( true );
	                return true;	
	            case MENU_COMPATIBLE_MODE:
	            	// Asks to switch to the opposite mode; nothing is saved until the user
	            	// confirms in the dialog.
	            	updateCompatibleMode( !GSettings.isCompatibleMode() );
	                return true;
	            case MENU_SETTING:
	            	Intent intent = new Intent();
                    intent.setClass (this, GamePreferences.class);
	            	startActivity(intent);
	            	return true;
	            	
	            case MENU_HELP:
	        		showHelp();	        		
	        		return true;
	            
	        	case MENU_ABOUT:
	        		showAbout();	        		
	        		return true;
	    	}
	    	
	    	return super.onOptionsItemSelected(item);
	    }

        /**
         * Shows a cancelable progress dialog, then scans into a fresh list on a worker thread so
         * the adapter's list is never touched off the UI thread.
         */
        private void threadSearchingRoms () {
        dialog = new ProgressDialog(GameList.this);
        dialog.setMessage(mRes.getString(R.string.process_search_message));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        final ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();

            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Update the scan's own list from SDCard
                        updateRomList ("/sdcard", found);
                        // Save the scanned list
                        saveRomListToCache(CACHE_FILE, found);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.toString());
                    }
                    // Sent even after an exception, with whatever was found so far, so the handler
                    // still dismisses the dialog and shows the list.
                    handler.obtainMessage(0, found).sendToTarget();
                }
            };
            thread.start();
        }
        
    public void updateList( boolean bSearchSdcard ) {
    	// The list stays hidden while a scan runs and is shown again by message 0.
    	mListView.setVisibility(View.GONE);
    	mGameRomList.clear();
    	
        if( !bSearchSdcard ) {
        	// A non-empty cache leads to the first-run check; an empty or missing cache shows help
        	// after a second instead.
        	if( loadRomListFromCache( CACHE_FILE ) > 0 ) {
                mGameRomListAdapter.notifyDataSetChanged();
                check_firstRun();
            } else {
                // Delay 1 second to show message
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        	mListView.setVisibility(View.VISIBLE);
        }else {
            threadSearchingRoms();
        }
    }
    
    private void showHelp() {	        	
    	showMessage(mRes.getString(R.string.help_title), mRes.getString(R.string.help_contents));
    }
    
    private void updateRomList(String directory, ArrayList<HashMap<String, Object>> list) {
    	File f = new File(directory);
        File[] files = f.listFiles();
        File file;
        
        // Unreadable directories give no listing
        if (files == null) {
            return;
        }
        
        // Recurses into every subdirectory. Rows are numbered on from the list's size, so a
        // scanned list is numbered 1..n across folders, as a cached list is in file order.
        for(int i = 0; i < files.length; i++) 
        { 
             file = files[i]; 
             // Walks depth first, so each folder's files and subfolders are listed in the order
             // listFiles returns them.
             if(file.isDirectory()) 
            	 updateRomList(file.getAbsolutePath(), list); 
             else if(isGameRomFile(file.getName())) {                 
            	 addFileToListview(list, list.size() + 1, file.getAbsolutePath());
             }                
        } 
    }
    
    private String getRomFullPath(int index) {
    	// Reads the full path kept in the row map; the cast holds because every row added here is
    	// a HashMap.
    	return (String) ((HashMap<String, Object>)mGameRomListAdapter.getItem(index)).get("FullRomFileName");
    }
    
    private boolean isGBA(String romFileName) {
    	return getGameType(romFileName).equals("GBA");
    }
    
    /**
     * Load the previously scanned rom list from the cache file
     *
     * @param cacheFile the cache file path
     * @return the number loaded from the cache file 
     */
    private int loadRomListFromCache(String cacheFile) {
    	int count = 0;
    	
    	File fc = new File(cacheFile);
        if (fc.exists()) {
            String romFile;
        	// When the record reports that an upgrade is needed, each cached path is passed to
        	// upgrade, and updateDone runs once after the read ends, even if it ended on an IO
        	// error.
        	RecordName record = new RecordName("");
        	boolean upgrade = record.isUpgradeRequired();
        	
            FileReader fr;
            try {
                fr = new FileReader(fc);
                BufferedReader br = new BufferedReader(fr);

                // Numbering starts at 1, as it does in a scan.
                int index = 1;
                try {
                    while ((romFile = br.readLine()) != null) {
                    	// Paths are taken as they stand: a file that has gone is still listed, and
                    	// a line without a known extension gets an empty type.
                    	addFileToListview(mGameRomList, index++, romFile);                    	
                    	if( upgrade ) {
                    		record.upgrade(romFile);
                    	}
                    	
                    	count ++;
                    }
                    br.close();
                    fr.close();
                } catch (IOException e) {e.printStackTrace();}
            } catch (FileNotFoundException e) {e.printStackTrace();}
            
            if( upgrade ) {
            	record.updateDone();
            }
        }
        
        return count;
    }
    
    /**
     * Save all rom files of the list to the cache
     *
     * @param cacheFile the cache file path
     */
    private void saveRomListToCache(String cacheFile, ArrayList<HashMap<String, Object>> list) {
    	// Creates the parent folder when needed and overwrites the file, writing each row's full
    	// path on its own line for loadRomListFromCache to read back.
    	File fc = new File(cacheFile);
        File dir = new File(fc.getParent());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            fc.createNewFile();
            FileOutputStream fos = new FileOutputStream(fc);
            PrintWriter pw = new PrintWriter(fos);
            for (int i=0; i<list.size(); i++) {
            	pw.println( list.get(i).get("FullRomFileName") );
            }            
            
            pw.flush();
            pw.close();
            fos.close();

        } catch (IOException e) {e.printStackTrace();}
    }

    
    
    
    /**
     * Add a game rom file into the list
     */
    private void addFileToListview(ArrayList<HashMap<String, Object>> list, int index, String filename) {
    	HashMap<String, Object> newItem;
    	File file;
    	
        newItem = new HashMap<String, Object>();
        file = new File(filename);	         	                
        newItem.put("RomIndex", ""+index);
        newItem.put("RomType", getGameType(filename) );
        newItem.put("RomFileName", file.getName());
        newItem.put("FullRomFileName", filename);
        list.add(newItem);              	                
    }
    
    public static String getGameType(String romFileName) {
    	// Takes the text after the last dot, upper-cased; with no dot lastIndexOf gives -1, so the
    	// whole name is used. For example, game.gbc gives GBC, readme gives README and so an empty
    	// type, and a file named just gb counts as GB.
    	String fileType = romFileName.substring(romFileName.lastIndexOf(".") + 1, 
                romFileName.length()).toUpperCase();
    	
    	if( fileType.equals("GBA") || fileType.equals("GBC") || fileType.equals("GB")) {
    		return fileType;
    	}
    	
    	return "";
    }
        
    public static boolean isGameRomFile(String path) {
    	// A file counts as a ROM only when its extension is GBA, GBC or GB, in any letter case.
    	return getGameType(path).length() > 0;
    }
    
    private void startGame(String file) {
    	Intent intent = new Intent();
        // GB and GBC files always open in GameMain under the ROM_FILE key; GBA files open in
        // GBAMain under EXTRA_ROM_SELECT unless compatible mode is on.
        if( GSettings.isCompatibleMode() ||  !isGBA(file) ) {
        	Log.d(LOG_TAG, "Start game in compabible mode");
        	intent.setClass(GameList.this, GameMain.class);
            intent.putExtra("ROM_FILE", file);
        }else {
        	Log.d(LOG_TAG, "Start game in BOOST mode");
            intent.setClass(GameList.this, GBAMain.class);
            intent.putExtra(EXTRA_ROM_SELECT, file);
        }
        Log.d(LOG_TAG, "Start game now...");
        startActivity(intent);        	
    }
    
    private void updateCompatibleMode( final boolean newValue ) {
    	 
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(mRes.getString(R.string.dialg_emulator_mode_switch));
        dialog.setButton(mRes.getString(R.string.button_yes),
                                new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {     
        		// Yes saves the new mode and ends the process at once with System.exit(0); No only
        		// closes the dialog.
        		GSettings.setCompatibleMode(newValue);
	            	
	            System.exit(0);
        	}
        });
        dialog.setButton2(mRes.getString(R.string.button_no),  new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        	}
        });
        dialog.show();
    }
    
    private void showMessage(String title, String message) {
    	// Keeps a reference to the dialog most recently shown.
    	mCurrentDlg = new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .show();
    }
    
    private void showAbout() {
    	showMessage(mRes.getString(R.string.about_title_msg), 
        		mRes.getText(R.string.about_contexnt_msg) + "\n" +
        		mRes.getText(R.string.about_contexnt_ver) + Config.VERSION + "\n" +
        		mRes.getText(R.string.about_contexnt_release) + Config.RELEASE + "\n\n" +
        		mRes.getText(R.string.about_contexnt_author) + Config.AUTHOR + "\n" +
        		mRes.getText(R.string.about_contexnt_bug) +
        		Config.EMAIL + "\n");
    }

    /**
     * Runs only from the cache branch of updateList, so a launch with an empty cache shows help
     * and leaves the version unrecorded.
     */
    private void check_firstRun() {
        // getLatestRunVer gives -1 for a missing record and 0 for an unreadable one, so both count
        // as older than CURRENT_APP_VER. The new version is written before the notice is queued,
        // so the notice appears once per version: with a missing record, -1 is below 2, 2 is
        // written and the notice shows a second later, and the next launch reads 2 and skips it.
        if( AppVersion.getLatestRunVer() < AppVersion.CURRENT_APP_VER ) {
            AppVersion.setLastRunVer(AppVersion.CURRENT_APP_VER);
            // Delay 1 seconds to show new feature description
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    private void showNewFeature () {
        showMessage(mRes.getString(R.string.help_new_feature_title),
                    mRes.getString(R.string.help_new_feature_content));
    }
}
