/*
 * Connects the native core to an Android screen and speaker. The constructor registers the object
 * with CoreNative and, when sound is on, opens a streaming AudioTrack. StartGame then runs the
 * native loop on its own thread, and the callbacks arrive there: frames go into one shared bitmap
 * that is shown through a posted runnable, and audio is written straight to the track.
 * OnInitGraphics has to come before any frame callback, since it creates that bitmap.
 */
package com.jk.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Listener implementation for the events of CoreNative
 *
 */


public class CoreNativeImpl implements CoreNative.EventListener {

    static final String LOG_TAG = "CORE_RUN";

    static final int GAME_NOT_READY = 0;
    static final int GAME_RUNNING = 1;
    static final int GAME_PAUSED = 2;

    // Handler for MessageQueue
    public static final Handler mHandler = new Handler();

    private Activity gameActivity;
    private ImageView gameScreen;
    private Bitmap gameBitmap;

    /**
     * Starts as GAME_NOT_READY, or GAME_PAUSED for a demo; pause, resume and stop decide from this
     * value whether to call native code.
     */
    private int gameRunning = GAME_NOT_READY;
    private Thread gameThread;
    private boolean gameIdle = true;
    public boolean gameThreadRunning = false;

    private AudioTrack mAudio = null;

    /**
     * Total shorts received since construction, and the total at the last debug log line.
     */
    int audio_shorts_total = 0, audio_shorts_prev = 0;

    public boolean isGameRunning() {
        return gameRunning == GAME_RUNNING;
    }

    /**
     * gameRunning is set to GAME_RUNNING right after the thread starts, not when the native loop
     * begins.
     */
    Thread StartGame (final String file, final int mode) {
        gameThread = new Thread (new Runnable () {
            public void run () {
                gameThreadRunning = true;
                CoreNative.startGameNew(file, mode);
                gameThreadRunning = false;
            }
        });
        gameThread.start ();
        gameRunning = GAME_RUNNING;
        return gameThread;
    }


    public void pause () {
        // Only a running game is paused, so calls in the other two states never reach native code.
        if ( gameRunning == GAME_RUNNING) {
            gameRunning = GAME_PAUSED;
            CoreNative.pauseGame();
        }
    }

    public void resume () {
        // Unlike pause, resume acts in any state, setting GAME_RUNNING before the native call.
        gameRunning = GAME_RUNNING;
        CoreNative.resumeGame();
    }
    
    public void stop() {
        // The native stop is skipped only before a game is ready; gameRunning itself is left
        // unchanged.
        if( gameRunning != GAME_NOT_READY ) {
            CoreNative.stopGame();
        }
    }

    public int saveGame(int slot) {
        return CoreNative.saveGame(slot);
    }

    public int loadGame(int slot) {
        return CoreNative.loadGame(slot);
    }

    public void setSavePath(String path) {
        CoreNative.setSavePath(path);
    }

    public void startSound() {
    }

    public void stopSound() {
    }



    public void sendKey(int down, int keyCode) {
        gameIdle = false;
        CoreNative.keyEvent(down, keyCode);
    }

    public CoreNativeImpl(Activity activity, ImageView overlay,
                          boolean isdemo, boolean enableSound) {

        gameActivity = activity;

        // A demo starts paused, so stop() reaches native code at once while pause() does nothing
        // until resume().
        if (isdemo) {
            gameRunning = GAME_PAUSED;
        } else {
            gameRunning = GAME_NOT_READY;
        }

        gameScreen = overlay;
        
        if( enableSound ) {
        	int samplerate = 44100;
            int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // The minimum buffer size for 44100 Hz stereo 16-bit PCM is used as the stream buffer;
            // in stream mode the samples come later through write() in OnAudioStream.
            int streamBufferSize = AudioTrack.getMinBufferSize(
                   samplerate,
                   channelConfig,
                   audioFormat
            );
        	
            	
            mAudio = new AudioTrack(
             AudioManager.STREAM_MUSIC,
             samplerate,
             channelConfig,
             audioFormat,
             streamBufferSize,
             AudioTrack.MODE_STREAM);

            mAudio.play();
        }

        CoreNative.setListener(this);
    }

    public void OnInitGraphics (int width, int height) {
    	gameBitmap = Bitmap.createBitmap (width, height, Bitmap.Config.ARGB_8888);    	
    }
    
    private void enableFullScreen(int bmp_width, int bmp_height) {
    	int screen_w = gameScreen.getWidth();
    	int screen_h = gameScreen.getHeight();
    	
    	// Separate scales stretch the bitmap to the view, then it turns 90 degrees; for a 240x160
    	// frame in a 480x800 view the factors are 2.0 and 5.0.
    	float scaleWidth = ((float) screen_w) / bmp_width;
    	float scaleHeight = ((float) screen_h) / bmp_height;
    	
    	Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
            
        matrix.postRotate(90); 
            
        gameScreen.setImageMatrix(matrix);    
    }

    public void OnImageUpdate (int left, int top, int width, int height,
            final int[] gbaScreen) {

    	// Copies width by height pixels from the start of the array, with a row stride of width,
    	// into the bitmap's top-left corner.
    	gameBitmap.setPixels(gbaScreen, 0, width, 0, 0, width, height);
    	
        // mHandler was created on the thread that first loaded this class, so the view is set and
        // redrawn there rather than on the game thread.
        mHandler.post(new Runnable() {
        	public void run () {
	        	gameScreen.setImageBitmap(gameBitmap);
	        	gameScreen.invalidate();
        	}
        });
    }
    
    public boolean saveGameScreen(String screenFileName) {
    	boolean ret = false;
    	
    	try{
    		FileOutputStream out = new FileOutputStream(new File(screenFileName));
    		
    		Matrix matrix = new Matrix(); 
	    	float sx = 120.0f / gameBitmap.getWidth();
	    	float sy = 80.0f / gameBitmap.getHeight();
	    	matrix.postScale(sx, sy);

	    	Bitmap portraitBmp = Bitmap.createBitmap(gameBitmap, 0, 0, gameBitmap.getWidth(), 
	    			gameBitmap.getHeight(), matrix, true);
    		
    		portraitBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    		
    		out.flush();
    		out.close();
    		
    		// True only when every step finished; any exception, including a bitmap not yet
    		// created, yields false.
    		ret = true;
    	}catch(Exception e) {}
    	
    	return ret;
    }
    
    public void OnAudioStream (short[] audio_stream, int volume_percent) {
        // Keeps counting even when sound is off.
        audio_shorts_total += audio_stream.length;

        if (mAudio != null) {
            int written = mAudio.write (audio_stream, 0, audio_stream.length);
            // write() can return fewer shorts than it was given, or a negative error code, and
            // either case is only logged here.
            if (written < audio_stream.length) {
               Log.i (LOG_TAG, "written " + written + " shorts, buffer=" + audio_stream.length);
            }
            
            // Logs once each time the total passes the last logged mark by more than 40960 shorts;
            // for the stereo track at 44100 Hz that is about every 0.46 seconds of sound.
            if (audio_shorts_total - audio_shorts_prev > 40960) {
               audio_shorts_prev = audio_shorts_total;
               Log.d (LOG_TAG, "AUDIO total shorts =" + audio_shorts_total);
            }
        }
       
    }

    public void OnAudioStream2(ByteBuffer buffer, int off, int len, int volume_percent) {
    }
    


    public void OnError (int code) {
    }

    public void OnQuit (int mode) {
        Log.w(LOG_TAG, "OnQuit do nothing now");
    }

    public void OnImageUpdate2(ByteBuffer bb) {
    	// Copies raw pixels from the buffer's current position, so the buffer must hold a full
    	// frame in the bitmap's ARGB_8888 layout.
    	gameBitmap.copyPixelsFromBuffer(bb);
    	
        mHandler.post(new Runnable() {
            public void run () {
            	gameScreen.setImageBitmap(gameBitmap);
            	gameScreen.invalidate();
           }
        });
    }
}
