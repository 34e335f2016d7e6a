/*
 * Plays the audio prompts named by the AUDIO_ constants and, after a fixed delay chosen per
 * prompt, tells the registered callbacks that the prompt is done. When sound is on, play takes the
 * semaphore permit and queues a start message; it then schedules processSoundCompletion on the
 * same background HandlerThread. That thread creates the MediaPlayer in handlePlay, frees it
 * through releaseResource, and runs the completion step. The completion step returns the permit,
 * releases the player and picks a callback based on curIndex. Completion timing comes from the
 * delay table, not from the player reaching its end; playState records the player's state for
 * getStatus.
 */
package com.garrador.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garrador.data.ValueUtils;
import com.garrador.utils.FileUtils;
import com.garrador.utils.StringUtils;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * 提示音播放控制
 */
public class BaseSurfaceView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    /**
     * Created in handlePlay and set back to null each time it is released.
     */
    private MediaPlayer mMediaPlayer = null;
    private Context mContext = null;

    /** 点头 */
    public static final int AUDIO_NOD = 1;
    /** 注视屏幕 */
    public static final int AUDIO_GAZE = 2;
    /** 摇头 */
    public static final int AUDIO_SHAKE = 0;
    /** 检测成功 */
    public static final int AUDIO_PASS = 3;
    /** 检测失败 */
    public static final int AUDIO_FAIL = 4;
    /** 检测超时 */
    public static final int AUDIO_TIME_OUT = 5;
    /** 向左看 */
    public static final int AUDIO_LEFT = 6;
    /** 张嘴 */
    public static final int AUDIO_OPENMOUTCH = 7;
    /** 检测准备中 */
    public static final int AUDIO_READY = 8;
    /** 眨眼 */
    public static final int AUDIO_BLINK = 9;
    /** 请将脸移入取景框 */
    public static final int AUDIO_FACE_IN = 10;
    /** 下一个 */
    public static final int AUDIO_NEXT_ONE = 11;
    /** 向右看 */
    public static final int AUDIO_RIGHT = 12;

    /** PlayerThread */
    private final static int PLAYER_MSG_START = 100;
    private final static int PLAYER_MSG_STOP = 101;

    /** 媒体播放状态:未初始化 */
    public static final int STATE_INIT = -1;
    /** 媒体播放状态:播放完毕 */
    public static final int STATE_OVER = 6;
    /** 媒体播放状态:播放完停止 */
    public static final int STATE_STOP = 5;
    /** 媒体播放状态:准备完毕 */
    public static final int STATE_PREPARED = 0;
    /** 媒体播放状态：运行 */
    public static final int STATE_PLAY = 1;
    /** 媒体播放状态：暂停 */
    public static final int STATE_PAUSE = 2;
    /** 媒体播放状态：缓存 */
    public static final int STATE_BUFFER = 3;
    /** 媒体播放状态：错误 */
    public static final int STATE_ERROR = 4;

    int mSeekPlayPosition = 0;
    int currentPosition = 0;
    int mBufferCount = 0;
    /** 完成状态机 */
    static final int ISCOMPLETE = 102;
    /** 错误状态机 */
    static final int ISERR = 100;
    /** 停止状态机 */
    static final int ISSTOP = 101;

    // 音频播放线程
    private Thread mThread;
    // 音频播放Handler
    private PlayerHandler mPlayerHandler;

    private Semaphore semp;

    /**
     * States from which handlePrepared may start playback.
     */
    private int[] playAbleArray = { STATE_PREPARED, STATE_PAUSE, STATE_BUFFER,
            STATE_PLAY };
    /**
     * States in which releaseResource stops and frees the player. STATE_STOP and STATE_ERROR are
     * not listed, so in those states the player is left as it is.
     */
    private int[] stopAbleArray = { STATE_INIT, STATE_PREPARED, STATE_PLAY,
            STATE_BUFFER, STATE_PAUSE, STATE_OVER };

    /**
     * Maps a prompt index to a raw resource id. It is filled only if sound was on when this object
     * was built.
     */
    HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
    /**
     * Index of the prompt most recently passed to play, or -1 after a next-one completion. It
     * starts at 0, which equals AUDIO_SHAKE. Once it holds AUDIO_PASS or AUDIO_FAIL, play ignores
     * every later call.
     */
    private int curIndex;
    private int playState;

    /**
     * Prompts whose completion fires actionCompletionCallback. AUDIO_PASS and AUDIO_FAIL are
     * caught by earlier branches first. AUDIO_RIGHT, AUDIO_READY and AUDIO_TIME_OUT are not
     * listed, so their completion fires no callback.
     */
    private int[] actionArray = new int[] { AUDIO_SHAKE, AUDIO_NOD, AUDIO_GAZE,
            AUDIO_PASS, AUDIO_FAIL, AUDIO_LEFT, AUDIO_OPENMOUTCH, AUDIO_BLINK };

    private final String TAG = BaseSurfaceView.class.getSimpleName();
    private ActionCompletionCallback actionCompletionCallback = null;
    private FaceInCompletionCallback faceInCompletionCallback = null;
    private FailCompletionCallback failCompletionCallback = null;
    private NextOneCompletionCallback nextOneCompletionCallback = null;
    private PassCompletionCallback passCompletionCallback = null;

    /**
     * Set when a pass or fail prompt completes; from then on a next-one completion no longer calls
     * its callback.
     */
    boolean hasFinished;

    AudioManager mAudioManager = null;

    boolean isCompleteding = true;

    boolean hasCompleted;

    public BaseSurfaceView(Context context,
            BaseSurfaceViewCallback baseSurfaceViewCallback) {
        this.mContext = context;// 传入context
        initRes();
        if (mThread != null && mThread.isAlive()) {
            try {
                mThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mThread = null;
        }
        // Player creation, release and every completion Runnable run on this thread, one at a time
        // in queue order.
        mThread = new HandlerThread("hisign-mediaplayer");
        mThread.start();

        if (mPlayerHandler != null) {
            mPlayerHandler.removeCallbacksAndMessages(this);
            mPlayerHandler = null;
        }

        // getLooper blocks until the thread's looper exists, so the handler can be built right
        // after start.
        mPlayerHandler = new PlayerHandler(((HandlerThread) mThread).getLooper(), this);

        // Each sounded prompt takes the single permit in play, and each completion gives one back.
        semp = new Semaphore(1);//1可用信号量
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    private class PlayerHandler extends WeakReferenceHandler<BaseSurfaceView> {

        public PlayerHandler(Looper looper, BaseSurfaceView container) {
            super(looper, container);
        }

        @Override
        protected void handleMessage(BaseSurfaceView out, Message msg) {
            synchronized (this) {
                switch (msg.what) {

                    case PLAYER_MSG_START:
                        // START carries the prompt index, boxed in msg.obj by play.
                        out.handlePlay((Integer) msg.obj);
                        break;
                    case PLAYER_MSG_STOP:
                        out.handleStop();
                        break;
                }
            }
        }
    }

    private void initRes() {
        // Read only once, at construction; turning sound on later leaves the map empty.
        if (ValueUtils.isOpenSound()) {
            map.put(
                    AUDIO_SHAKE,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_shake"));
            map.put(AUDIO_NOD,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_nod"));
            map.put(AUDIO_GAZE,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_gaze"));
            map.put(AUDIO_PASS,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_pass"));
            map.put(AUDIO_FAIL,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_fail"));
            map.put(AUDIO_TIME_OUT,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_timeout"));
            map.put(AUDIO_LEFT,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_left"));
            map.put(AUDIO_OPENMOUTCH,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_openmouth"));
            map.put(AUDIO_READY,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_ready"));
            map.put(AUDIO_BLINK,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_blink"));
            map.put(AUDIO_FACE_IN,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_facein"));
            map.put(AUDIO_RIGHT,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_right"));
            map.put(AUDIO_NEXT_ONE,
                    FileUtils.getResIdByTypeAndName("raw",
                            "htjc_nextone"));
        }
    }

    /**
     * Synchronized, so a caller blocked waiting for the permit also holds this object's lock, and
     * other play or stop calls wait behind it. PASS and FAIL are never sent to the player; they
     * only go through processEvent with a zero delay.
     */
    public synchronized void play(final int index, int t) {
        // Once pass or fail has been requested, no later prompt is started or scheduled.
        if (curIndex == AUDIO_FAIL || curIndex == AUDIO_PASS) {
            return;
        }

        if (ValueUtils.isOpenSound()) {
            if (index != AUDIO_PASS && index != AUDIO_FAIL) {
                // Blocks while no permit is left, until a pending completion releases one.
                acquireSemp();
                mPlayerHandler.obtainMessage(PLAYER_MSG_START, index)
                        .sendToTarget();// 通知播放
            }
        }
        // Runs even when sound is off, so the callbacks still fire after the silent-mode delays.
        processEvent(index);

    }

    private void acquireSemp() {
        try {
            semp.acquire();//获取可用信号量平衡前操作：可用为1，不可用为0
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * mHandle+sleep
     */
    private void processEvent(final int index) {
        this.curIndex = index;

        long sleep = 0;
        if (ValueUtils.isOpenSound()) {
            // Example: with sound on, play(AUDIO_NOD, t) queues the start now and the completion
            // 2000 ms later; with sound off, only a 1000 ms completion is scheduled.
            switch (index) {
            case AUDIO_PASS:
            case AUDIO_FAIL:
                sleep = 0;
                break;
            case AUDIO_FACE_IN:
                sleep = 3500;
                break;
            case AUDIO_TIME_OUT:
                sleep = 1500;
                break;
            case AUDIO_READY:
            case AUDIO_GAZE:
            case AUDIO_LEFT:
            case AUDIO_NOD:
            case AUDIO_RIGHT:
            case AUDIO_SHAKE:
            case AUDIO_OPENMOUTCH:
            case AUDIO_BLINK:
                sleep = 2000;
                break;
            case AUDIO_NEXT_ONE:
                sleep = 2500;
                break;
            default:
                sleep = 0;
                break;
            }
        } else {
            // With sound off, only the action prompts (1000 ms) and AUDIO_NEXT_ONE (2500 ms) wait;
            // every other index completes at once.
            switch (index) {
            case AUDIO_PASS:
            case AUDIO_FAIL:
            case AUDIO_READY:
            case AUDIO_FACE_IN:
            case AUDIO_TIME_OUT:
                sleep = 0;
                break;
            case AUDIO_GAZE:
            case AUDIO_LEFT:
            case AUDIO_NOD:
            case AUDIO_RIGHT:
            case AUDIO_SHAKE:
            case AUDIO_OPENMOUTCH:
            case AUDIO_BLINK:
                sleep = 1000;
                break;
            case AUDIO_NEXT_ONE:
                sleep = 2500;
                break;
            default:
                sleep = 0;
                break;
            }

        }

        // Posted to the player thread after the start message, so when both fall due at the same
        // time handlePlay runs first. With a zero delay, the new player is released right after it
        // is created.
        mPlayerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processSoundCompletion();// 播放完成后，根据传入的type值继续进行流程控制
            }
        }, sleep);

    }

    private void handlePlay(final int index) {
        this.curIndex = index;//释放之前存在的mediaPlayer
        // Any previous player is reset and released without checking playState.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            try {
                // map.get returns null for an index with no entry, and unboxing that null throws
                // NullPointerException. The inner catch logs it and mMediaPlayer stays null. The
                // same catch handles a null returned by MediaPlayer.create.
                mMediaPlayer = MediaPlayer.create(mContext, map.get(index));
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                playState = STATE_INIT;//初始化
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only queues the release. It runs on the player thread after any start or completion that is
     * already queued.
     */
    public synchronized void stop() {
        mPlayerHandler.obtainMessage(PLAYER_MSG_STOP).sendToTarget();
    }

    private void handleStop() {
        releaseResource();
    }

    /**
     * Returns each known state unchanged and any other value as 66.
     */
    public int getStatus() {
        int MPstatus;
        if (playState == STATE_INIT) {
            MPstatus = STATE_INIT;
        } else if (playState == STATE_STOP) {
            MPstatus = STATE_STOP;
        } else if (playState == STATE_PREPARED) {
            MPstatus = STATE_PREPARED;
        } else if (playState == STATE_PLAY) {
            MPstatus = STATE_PLAY;
        } else if (playState == STATE_PAUSE) {
            MPstatus = STATE_PAUSE;
        } else if (playState == STATE_BUFFER) {
            MPstatus = STATE_BUFFER;
        } else if (playState == STATE_OVER) {
            MPstatus = STATE_OVER;
        } else if (playState == STATE_ERROR) {
            MPstatus = STATE_ERROR;
        } else {
            MPstatus = 66;
        }

        return MPstatus;
    }

    /**
     * 释放mMediaPlayer
     */
    private void releaseResource() {
        // Stop, reset and release each have their own try, so one failing call does not skip the
        // next.
        if (mMediaPlayer != null && StringUtils.isArrayContainInteger(stopAbleArray, playState)) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mMediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mMediaPlayer = null;
        }
        // Set even when nothing was released.
        playState = STATE_STOP;
    }

    /**
     * 播放完成后的处理
     */
    private void processSoundCompletion() {
        // The permit is returned first, so a play call blocked in acquireSemp can go ahead while
        // this completion finishes.
        releaseSemp();
        hasCompleted = true;
        isCompleteding = true;
        releaseResource();

        // Replaces the STATE_STOP that releaseResource just wrote.
        playState = STATE_OVER;
        // Clearing curIndex to -1 means a repeated completion cannot take this branch again. This
        // branch runs only while no pass or fail prompt has completed.
        if (AUDIO_NEXT_ONE == curIndex && !hasFinished) {
            curIndex = -1;
            if (null != nextOneCompletionCallback) {
                nextOneCompletionCallback.onNextOneCompletion();
            }
        } else if (AUDIO_PASS == curIndex) {
            hasFinished = true;
            if (null != passCompletionCallback) {
                passCompletionCallback.onPassCompletionCallback();
            }
        }else if (AUDIO_FAIL == curIndex) {
            hasFinished = true;
            if (null != failCompletionCallback) {
                failCompletionCallback.onFailCompletionCallback();
            }
        } else if (AUDIO_FACE_IN == curIndex) {
            if (null != faceInCompletionCallback) {
                faceInCompletionCallback.onFaceInCompletion();
            }
        } else if (StringUtils.isArrayContainInteger(actionArray, curIndex)) {
            if (null != actionCompletionCallback) {
                actionCompletionCallback.onActionCompletion();
            }

        }

    }

    private void releaseSemp() {
        semp.release();//释放信号量
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * Returning true tells MediaPlayer the error is handled, so onCompletion is not called for it.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playState = STATE_ERROR;
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playState = STATE_PREPARED;
        handlePrepared();
    }

    /**
     * When called from onPrepared, playState is STATE_PREPARED, which is in playAbleArray, so
     * start is attempted. The state becomes STATE_PLAY even if start threw.
     */
    private void handlePrepared() {
        if (StringUtils.isArrayContainInteger(playAbleArray, playState)) {
            try {
                mMediaPlayer.start();
                isCompleteding = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            playState = STATE_PLAY;
        }

    }

    public interface BaseSurfaceViewCallback {
        public void onResult(int result);
    };

    public interface ActionCompletionCallback {
        public void onActionCompletion();
    }

    public interface FaceInCompletionCallback {
        public void onFaceInCompletion();
    }

    public interface FailCompletionCallback {
        public void onFailCompletionCallback();
    }

    public interface NextOneCompletionCallback {
        public void onNextOneCompletion();
    }

    public interface PassCompletionCallback {
        public void onPassCompletionCallback();
    }

    public void setActionCompletionCallback(
            ActionCompletionCallback actionCompletionCallback) {
        this.actionCompletionCallback = actionCompletionCallback;
    }

    public void setFaceInCompletionCallback(
            FaceInCompletionCallback faceInCompletionCallback) {
        this.faceInCompletionCallback = faceInCompletionCallback;
    }

    public void setFailCompletionCallback(
            FailCompletionCallback failCompletionCallback) {
        this.failCompletionCallback = failCompletionCallback;
    }

    public void setNextOneCompletionCallback(
            NextOneCompletionCallback nextOneCompletionCallback) {
        this.nextOneCompletionCallback = nextOneCompletionCallback;
    }

    public void setPassCompletionCallback(
            PassCompletionCallback passCompletionCallback) {
        this.passCompletionCallback = passCompletionCallback;
    }

}
