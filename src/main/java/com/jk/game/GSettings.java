/*
 * Stores one compatible-mode flag as the text 1 or 0 in a file and keeps it in a static field.
 * isCompatibleMode reads the file on its first call only; loadSettings rereads it, and
 * setCompatibleMode writes the file and updates the field.
 */
package com.jk.game;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class GSettings {
    static final String LOG_TAG = "GSettings";
    
    private static boolean mLoaded = false;
    private static boolean mCompatibleMode = false;
    
    private static String mConfigFile = "/sdcard/.tigergame/run_mode.conf";  
    
    public static boolean isCompatibleMode() {
    	// mLoaded is set before reading, so a failed read is not retried here; loadSettings can
    	// still be called directly, and it leaves mLoaded unchanged.
    	if( !mLoaded ) {
    		mLoaded = true;
    		loadSettings();
    	}
    	return mCompatibleMode;
    }
    
    public static boolean loadSettings() {
    	File fc = new File(mConfigFile);
        // With no file, the cached value stays as it was.
        if (!fc.exists()) {
            return false;
        }
        
        boolean result = false;
        
        FileReader fr;
		try {
			fr = new FileReader(fc);
	        BufferedReader br = new BufferedReader(fr);
	        try {
	            String line = br.readLine();
	            // Only a line whose number is 1 turns the mode on; a line that is not a whole
	            // number throws NumberFormatException out of this method, since only IO errors are
	            // caught.
	            if (line != null && Integer.valueOf(line) == 1) {
	            	result = true;
	            }
	            br.close();
	            fr.close();
	        } catch (IOException e) {e.printStackTrace();}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		mCompatibleMode = result;
		return mCompatibleMode;
    }
    
    public static void setCompatibleMode(boolean value) {
    	File fc = new File(mConfigFile);        
        try {
            fc.createNewFile();
            FileOutputStream fos = new FileOutputStream(fc);
            PrintWriter pw = new PrintWriter(fos);           
            // Written with no line break; loadSettings reads it back as the first line.
            if( value ){
            	pw.print("" + 1);
            } else {
            	pw.print("" + 0);
            }
            mCompatibleMode = value;
            pw.flush();
            pw.close();
            fos.close();
        } catch (IOException e) {e.printStackTrace();}
    }
}
