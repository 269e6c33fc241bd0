package com.jk.game;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Tracks which app version last ran. It is stored as one decimal line in a file on external
 * storage.
 */
public class AppVersion {

    public static final int CURRENT_APP_VER = 2;
    private static final String FIRST_RUN_FILE = "/sdcard/.tigergame/firstrun.txt";

    // Returns the app version recorded at the last run, or -1 when nothing was recorded yet
    public static int getLatestRunVer(){
        File fc = new File(FIRST_RUN_FILE);
        int lastVer = 0;

        // A missing file gives -1. A file that exists but fails to open or read, or holds no
        // number, gives 0. Both values stay below CURRENT_APP_VER.
        if (!fc.exists()) {
            lastVer = -1;
        } else {
            FileReader fr;
            try {
                fr = new FileReader(fc);
                BufferedReader br = new BufferedReader(fr);
                String firstStr;
                try {
                    // First line holds the last run version
                    firstStr = br.readLine();
                    br.close();
                    fr.close();
                    lastVer = Integer.parseInt(firstStr);
                } catch (IOException | NumberFormatException e) {e.printStackTrace();}
            } catch (FileNotFoundException e) {e.printStackTrace();}
        }
        return lastVer;
    }

    public static void setLastRunVer(int lastVer){
        File fc = new File(FIRST_RUN_FILE);
        // Parent folders are created first, because the file cannot be created in a directory that
        // does not exist.
        File dir = new File(fc.getParent());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            fc.createNewFile();
            // Replaces any earlier content with the single version line.
            FileOutputStream fos = new FileOutputStream(fc);
            PrintWriter pw = new PrintWriter(fos);
            pw.println(""+lastVer);
            pw.flush();
            pw.close();
            fos.close();
        } catch (IOException e) {e.printStackTrace();}
    }
 }
