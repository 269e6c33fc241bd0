/*
 * Loads the native emulator library when the class is first used and exposes its entry points as
 * static native methods: setting the save path, starting, pausing, resuming and stopping a game,
 * sending key and touch input, and saving or loading slots. Events coming back from native code
 * arrive at the private static On... methods, which pass each one to the single registered
 * EventListener. The listener should be set before a game starts, because events that arrive while
 * it is null are dropped.
 */
package com.jk.game;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Access the native part core in GBA emulator
 * 
 */
public class CoreNative {

    /**
     * Starts at 1 and goes up only for image updates that reached a listener.
     */
    private static int imageUpdateCount = 1;
    

    private static String JNI_LIB_PATH1 = "/data/data/com.jk.game/lib/libgvba.so";
    private static String JNI_LIB_PATH2 = "/sdcard/gvba/libgvba.so";
    private static String JNI_LIB_PATH3 = "/opl/lib/libgvba.so";
    private static String JNI_BOOSTLIB_PATH = "/data/data/com.jk.game/lib/libtigergba.so";

    static final String LOG_TAG = "ICORE_JAVA";

    /**
     * Callback set for native events; each method matches a private static relay below with the
     * same name and parameters.
     */
    public interface EventListener {
    	void OnInitGraphics(int width, int height);
    	
    	void OnImageUpdate(int left, int top, int width, int height,
                int[] screen_buffer);

        void OnImageUpdate2(ByteBuffer bb);

        void OnAudioStream(short[] audio_stream, int volume_percent);
        
        void OnAudioStream2(ByteBuffer buffer, int off, int len, int volume_percent);

        void OnError(int code);

        void OnQuit(int mode);
    }

    static {    		
    	// The first path is tried, then the third; if neither loads, the process exits with status
    	// -1 before any native method can be reached.
    	if( !loadLibrary(JNI_LIB_PATH1) ) {
    		if( !loadLibrary(JNI_LIB_PATH3) ) {
				Log.e(LOG_TAG, "Load coreNative library failed. App quit.");
				System.exit(-1);
			}
    	}
    }
    
    /**
     * Reports failure as false instead of throwing: any Throwable from System.load, such as an
     * UnsatisfiedLinkError for a missing or incompatible file, is caught.
     */
    static boolean loadLibrary(String lib) {
    	boolean loaded = false;
    	try {
    		System.load(lib);
        	loaded = true;	        	        						
		} catch (Throwable e) {
		}
		
		return loaded;
    }

    
    /**
     * the listener
     */
    static private EventListener listener;

    /**
     * Only one listener is held, so a later call replaces the earlier one, and passing null
     * silences every callback.
     */
    public static void setListener(EventListener evl) {
        listener = evl;
    }


    // Handle the events from C
    // Here we relay them to the registered listener
    private static void OnInitGraphics(int width, int height) {
        if( listener != null ) {
        	listener.OnInitGraphics(width, height);
        }
    }

    private static void OnImageUpdate(int left, int top, int width, int height,
                                      int[] screen_buffer) {
        if (listener != null) {
            listener.OnImageUpdate(left, top, width, height, screen_buffer);
            imageUpdateCount++;                        
        }
    }

    private static void OnAudioStream(short[] audio_stream, int volume_percent) {
        if (listener != null) {
            listener.OnAudioStream(audio_stream, volume_percent);
        }
    }

    private static void OnAudioStream2(ByteBuffer buffer, int off, int len, int volume_percent) {
        if (listener != null) {
            listener.OnAudioStream2(buffer, off, len, volume_percent);
        }
    }

    private static void OnImageUpdate2(ByteBuffer bb) {
        if (listener != null) {
            listener.OnImageUpdate2(bb);
        }
    }

    private static void OnError(int code) {
        if (listener != null) {
            listener.OnError(code);
        }
    }

    private static void OnQuit(int mode) {
        if (listener != null) {
            listener.OnQuit(mode);
        }
    }
    
    /**
     * Set the save dir name
     */
    public static native void setSavePath(String path);

    public static native int startGame(String[] args);
        
    public static native int startGameNew(String gamefile, int type);
    public static native void pauseGame();    
    public static native void resumeGame();
    public static native void stopGame();

    public static native int keyEvent(int down, int key_code);
    public static native int motionEvent(int x, int y, int action);
    
    public static native int saveGame(int slot);
    public static native int loadGame(int slot);    

    
}
