/*
 * Plays one audio track at a time through a single MediaPlayer held by a process-wide instance,
 * and walks a list of tracks for next and previous. Playback starts asynchronously: play calls
 * prepare, which moves the state to PREPARE, and onPrepared starts the player and reports PLAYING
 * only if nothing changed the state meanwhile. State changes go through onStateChange, which
 * stores playState and notifies listeners; afChangeListener sets playState without notifying.
 * musicListSet must be called before playNext or playPre, because the walk reads the current
 * Music's id.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.pelrerex.hrbrid.common.bean.Music;
import com.pelrerex.hrbrid.topic.bean.req.MusicPlayReqData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MusicPlayerService implements MediaPlayer.OnPreparedListener {

    private String TAG = getClass().getSimpleName();
    /**
     * Created on the first getsInstance call and never replaced; release does not clear it.
     */
    private static MusicPlayerService sInstance;

    private Context mContext;
    private MediaPlayer mMediaPlayer;


    /**
     * True loops the current track; false lets completion advance to the next list entry.
     */
    private boolean isSingle = true;

    /**
     * The current-track object handed in by musicListSet; playInList overwrites its id in place
     * when it moves.
     */
    private Music music;
    private List<MusicPlayReqData.DataBean> musicList = new ArrayList<>();
    private PlayState playState = PlayState.STOP;

    private final ArrayList<OnStateChangedListener> mListeners = new ArrayList<MusicPlayerService.OnStateChangedListener>();

    private AudioManager am;

    private MusicPlayerService(Context context) {
        mContext = context;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only the first caller's context is kept, for the asset manager and the audio service; later
     * contexts are ignored.
     */
    public synchronized static MusicPlayerService getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MusicPlayerService(context);
        }

        return sInstance;
    }

    public void addStateChangedListener(OnStateChangedListener listener) {
        // Null and duplicate listeners are ignored, so each registered listener is notified once
        // per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeStateChangedListener(OnStateChangedListener listener) {
        mListeners.remove(listener);
    }

    public void playNext() {
        playInList(1);
    }

    public void playPre() {
        playInList(-1);
    }

    // 在列表中向后(1)或向前(-1)移一首并播放，首尾相接
    private void playInList(int step) {
        // If the current id is not in the list the walk starts from index 0, and with duplicate
        // ids the last match wins. Adding size before the modulo keeps the index non-negative:
        // with 3 tracks at index 0, step -1 gives (0-1+3)%3 = 2, the last track.
        int size = musicList.size();
        if (size == 0) {
            return;
        }
        int index = 0;
        for (int i = 0; i < size; i++) {
            if (musicList.get(i).getId() == music.getId()) {
                index = i;
            }
        }
        MusicPlayReqData.DataBean track = musicList.get((index + step + size) % size);
        // Updating the id first lets the next playInList call find this track as the current one.
        music.setId(track.getId());
        play(track.getUrl());
    }

    public Music getMusic() {
        return music;
    }

    public void setPlayMode(boolean isSingle) {
        // Applies looping to the player right away as well as to later play calls.
        this.isSingle = isSingle;
        mMediaPlayer.setLooping(isSingle);
    }

    public void musicListSet(Music music, List<MusicPlayReqData.DataBean> musicList) {
        this.music = music;
        this.musicList = musicList;
    }

    public void release() {
        // Nulls the field so afChangeListener's null checks skip the player; the instance itself
        // stays in sInstance.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Fired by prepareAsync, so PLAYING is reported only after preparation completes, not when
     * play returns. A stop or pause during preparation leaves the prepared track unstarted.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playState != PlayState.PREPARE) {
            return;
        }
        mp.start();
        onStateChange(PlayState.PLAYING);
    }

    private void onStateChange(PlayState playState) {
        // playState is stored before listeners run, so a listener calling getPlayState sees the
        // new value.
        this.playState = playState;
        for (OnStateChangedListener listener : mListeners) {
            if (listener != null) {
                listener.onStateChanged(playState);
            }
        }
    }

    /**
     * Returns false when the data source cannot be set, and play(String) then returns false.
     */
    private boolean prepare(String url) {
        try {
            // reset returns the player to idle so setDataSource is accepted whatever state the
            // previous track left it in.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
            onStateChange(PlayState.PREPARE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void removeOnCompleteListener() {
        mMediaPlayer.setOnCompletionListener(null);
    }

    /**
     * Unlike play(String), the descriptor overloads take no audio focus.
     */
    public boolean play(AssetFileDescriptor fileDescriptor) {
        return play(fileDescriptor, null);
    }

    public boolean play(AssetFileDescriptor fileDescriptor, MediaPlayer.OnCompletionListener listener) {

        if (fileDescriptor == null) {
            return false;
        }
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mMediaPlayer.prepareAsync();
            onStateChange(PlayState.PREPARE);
        } catch (Exception e) {
            return false;
        }
        if (listener != null) {
            mMediaPlayer.setOnCompletionListener(listener);
        } else {
            // Default completion: in single mode seek near the start and restart through replay,
            // which reports STOP then PLAYING; otherwise advance through the list.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (isSingle) {
                        mp.seekTo(1);
                        replay();
                    } else {
                        playNext();
                    }
                }
            });
        }
        return true;
    }

    public void playDefaultAlarmMusic() throws IOException {
        // openFd throws IOException for a missing asset. The descriptor is closed after play
        // returns, by which point setDataSource has already been called with it.
        AssetFileDescriptor assetFileDescriptor = mContext.getAssets().openFd("default_alarm.mp3");
        play(assetFileDescriptor, null);
        assetFileDescriptor.close();
    }

    public void playDefaultSleepAidMusic() {
        try {
            // Transient focus is requested here too; if it is refused nothing plays and no error
            // is reported.
            int result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return;
            } else {
                AssetFileDescriptor assetFileDescriptor = mContext.getAssets().openFd("default_sleepaid.mp3");
                LogUtil.log(TAG + " playDefaultSleepAidMusic afd:" + assetFileDescriptor);
                play(assetFileDescriptor, null);
                assetFileDescriptor.close();
            }
        } catch (Exception e) {
            // Any failure, including a missing asset, is only printed.
            e.printStackTrace();
        }
    }

    public boolean play(String uri) {
        // Passes the current mode, so an earlier setPlayMode keeps applying.
        return play(uri, isSingle);
    }

    /**
     * An empty uri returns false without taking audio focus; stop gives the focus back.
     */
    public boolean play(String uri, final boolean isSingle) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        int result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        // Stored on the field so the completion listener and later play(String) calls use this
        // mode.
        this.isSingle = isSingle;
        FileUtil.isSDCardAvailable();

        if (!prepare(uri)) {
            // A failed prepare reports STOP and gives back the focus just taken.
            onStateChange(PlayState.STOP);
            am.abandonAudioFocus(afChangeListener);
            return false;
        }
        // While looping, MediaPlayer repeats the track itself and does not call onCompletion, so
        // the listener below acts only in list mode.
        mMediaPlayer.setLooping(this.isSingle);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!MusicPlayerService.this.isSingle) {
                    playNext();
                }
            }
        });
        return true;
    }

    public boolean replay() {
        // Listeners see STOP then PLAYING, marking the restart; start is called on a player that
        // is already prepared.
        onStateChange(PlayState.STOP);
        mMediaPlayer.start();
        onStateChange(PlayState.PLAYING);
        return true;
    }

    public boolean pause() {
        // A track still preparing is paused by its state alone; onPrepared then does not start it.
        if (playState == PlayState.PLAYING || playState == PlayState.PREPARE) {
            if (playState == PlayState.PLAYING) {
                mMediaPlayer.pause();
            }
            onStateChange(PlayState.PAUSE);
            return true;
        } else {
            return false;
        }
    }

    public boolean stop() {
        if (playState != PlayState.STOP) {
            // The completion listener is cleared first so stopping cannot trigger replay or
            // playNext. A player still preparing cannot stop; onPrepared then does not start it.
            removeOnCompleteListener();
            if (playState != PlayState.PREPARE) {
                mMediaPlayer.stop();
            }
            onStateChange(PlayState.STOP);
            am.abandonAudioFocus(afChangeListener);
            return true;
        } else {
            return false;
        }
    }

    public void setVolume(float vol) {
        mMediaPlayer.setVolume(vol, vol);
    }

    public PlayState getPlayState() {
        return playState;
    }

    public boolean isPlaying() {
        return playState == PlayState.PLAYING;
    }

    public void seekToMusic(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    public int getMusicDuration() {
        return mMediaPlayer.getDuration();
    }

    public int getMusicPosition() {
        return mMediaPlayer.getCurrentPosition();
    }


    /**
     * Each state carries a byte code: PLAYING 0, PAUSE 1, STOP 2, PREPARE 3.
     */
    public enum PlayState {

        PREPARE((byte) 3),
        PLAYING((byte) 0),
        PAUSE((byte) 1),
        STOP((byte) 2);

        private byte state;

        private PlayState(byte state) {
            this.state = state;
        }

        public byte getState() {
            return state;
        }

        /**
         * Returns null, not an exception, for a code outside 0 to 3.
         */
        public static PlayState value2State(byte state) {
            PlayState[] values = PlayState.values();
            for (PlayState m : values) {
                if (m.state == state) {
                    return m;
                }
            }
            return null;
        }

    }

    public enum PlayMode {

        ORDER((byte) 0),
        LOOP((byte) 1);

        private byte mode;

        private PlayMode(byte mode) {
            this.mode = mode;
        }

        public byte getMode() {
            return mode;
        }

        /**
         * Returns null for any value other than 0 or 1.
         */
        public static PlayMode value2Mode(byte value) {
            for (PlayMode m : PlayMode.values()) {
                if (m.mode == value) {
                    return m;
                }
            }

            return null;
        }
    }

    public interface OnStateChangedListener {

        void onStateChanged(PlayState playSate);
    }

    AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Transient loss pauses and full loss stops, but both set playState directly,
                    // so listeners are not told and focus is not abandoned here. Other focus
                    // changes, including regaining focus, do nothing, so playback does not resume
                    // by itself.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                            playState = PlayState.PAUSE;
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                            playState = PlayState.STOP;
                        }
                    }
                }
            };

}
