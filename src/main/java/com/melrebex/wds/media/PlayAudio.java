/*
 * Plays one audio file or stream path through an Android MediaPlayer. play releases any earlier
 * player, shows a "Loading..." dialog, builds a new player and prepares it asynchronously.
 * onPrepared then starts playback and closes the dialog. onCompletion, onError and stop all call
 * releaseMediaPlayer, so each play call works on a fresh MediaPlayer.
 */
package com.melrebex.wds.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.melrebex.wds.WdsConfig;

public class PlayAudio    implements MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener{

    /************************************************************* 
    * PlayAudio library
    *   This class has audio play function only
    *************************************************************/

    private static String TAG   = "PlayAudio";    
    Context     mContext; 
    private ProgressDialog dialogProgress;
    /**
     * Set true only in onPrepared and reset to false on every release; the setter lets callers
     * overwrite it.
     */
    private boolean IsAudioReadyToBePlayed = false;

    private MediaPlayer mMediaPlayer    =   null;
    private String pathAudioFile        =   "";


    /**
     * Without a context, play() releases the player built here, finds mContext null and returns
     * null without starting anything.
     */
    public PlayAudio(){
        initAudioPlayer();
    }

    public PlayAudio(Context context, String filePath) {
        mContext            =   context;
        pathAudioFile       =   filePath;
        initAudioPlayer();
    }

    private void initAudioPlayer() {
        // Creates a player only when none exists; releaseMediaPlayer nulls the field, so the next
        // call builds a new one with the buffering, completion and prepared listeners attached.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(false);
        }
    } 
    
    public MediaPlayer play(){
        return play(mContext,pathAudioFile);
    }

    public MediaPlayer play( Context context, String filePath) {
        try {
            // Releases first, so a second play call never leaves an earlier player running or
            // holding its resources.
            releaseMediaPlayer();
            mContext            =   context;
            pathAudioFile       =   filePath;
            if (pathAudioFile != null && mContext != null) {
                //  wait for buffering
                dialogProgress = new ProgressDialog(context);
                dialogProgress.setMessage("Loading...");
                dialogProgress.show();
                initAudioPlayer();
                // prepareAsync returns at once. Playback starts from the onPrepared callback, and
                // the dialog stays up until then.
                mMediaPlayer.setDataSource(pathAudioFile);
                mMediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
           Log.e(TAG, "start error: " + e.getMessage(), e);
           if (dialogProgress != null && dialogProgress.isShowing() ) {
               dialogProgress.dismiss();
           }
        }
        // Null when the context or path is null. After an exception it is the player that failed,
        // which is not released here.
        return mMediaPlayer;
    }

    public void stop() {
        try {
            releaseMediaPlayer();
        } catch (Exception e) { 
            Log.e(TAG, "stop error: " + e.getMessage(), e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        WdsConfig.LOG(TAG, "onCompletion called");
        stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        WdsConfig.LOG(TAG, "onPrepared called");
        IsAudioReadyToBePlayed = true;
        startAudioPlayback();
    }

    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        WdsConfig.LOG(TAG, "onError what:"+what+ " extra:"+extra);
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        WdsConfig.LOG(TAG, "onInfo what:"+what+ " extra:"+extra);
        return true;
    }

    private void startAudioPlayback() {
        Log.i(TAG, "startAudioPlayback");
        try{
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                WdsConfig.LOG(TAG, "Start playing...");
            }
            if (dialogProgress != null && dialogProgress.isShowing() ) {
                dialogProgress.dismiss();
            }
        } catch (Exception e) {
            WdsConfig.LOG(TAG, "startVideoPlayback error: "+e.getMessage());
        }
    }

    private void releaseMediaPlayer() {
        try{
            if (mMediaPlayer != null) {
                // Stops only a playing player, while release frees its native resources in
                // whatever state it is in.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (dialogProgress != null && dialogProgress.isShowing() ) {
                dialogProgress.dismiss();
            }
            IsAudioReadyToBePlayed = false;
        } catch (Exception ex) {
            Log.e(TAG, "releaseMediaPlayer error: " + ex.getMessage(), ex);
        }
    }

    public boolean isAudioReadyToBePlayed() {
            return IsAudioReadyToBePlayed;
    }
    
    public void setIsAudioReadyToBePlayed(boolean isAudioReady){
            this.IsAudioReadyToBePlayed = isAudioReady;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mMediaPlayer) {
        // A player passed in here gets none of the listeners from initAudioPlayer, and the next
        // play or stop releases it.
        this.mMediaPlayer = mMediaPlayer;
    }

}
