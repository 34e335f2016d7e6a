/* Stand-in for the DanmakuFlameMaster library (not served): a view that keeps danmaku on its own
 * clock (running from start(), stopped while paused) and shows each item from its time on, scrolling
 * right to left across the view in lines, until it has crossed. */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    /** Time an item takes to cross the view at scroll speed factor 1. */
    private static final long CROSS_MS = 4000;

    private final List<BaseDanmaku> items = new ArrayList<>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean drawingCache;
    private long startUptime;
    private long pausedUptime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the parser's items and the settings; tells the callback it is prepared. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        config = context;
        parser.setConfig(context).setTimer(timer);
        synchronized (items) {
            items.addAll(parser.getDanmakus().getItems());
        }
        prepared = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /**
     * Only stored in this stub, where nothing reads it, so it changes nothing; in the library, it
     * turns the drawing cache on or off.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void start() {
        started = true;
        paused = false;
        startUptime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (started && !paused) {
            paused = true;
            pausedUptime = SystemClock.uptimeMillis();
        }
    }

    public void resume() {
        if (paused) {
            startUptime += SystemClock.uptimeMillis() - pausedUptime;
            paused = false;
            invalidate();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void release() {
        prepared = false;
        started = false;
        callback = null;
        synchronized (items) {
            items.clear();
        }
    }

    public DanmakuContext getConfig() {
        return config;
    }

    /** Milliseconds on the view's clock. */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pausedUptime : SystemClock.uptimeMillis()) - startUptime;
    }

    public void addDanmaku(BaseDanmaku item) {
        synchronized (items) {
            items.add(item);
        }
        postInvalidate();
    }

    /** The items on the view now: their time has come and they have not crossed yet. */
    public List<BaseDanmaku> getShownDanmakus() {
        long now = getCurrentTime();
        long cross = crossMillis();
        List<BaseDanmaku> shown = new ArrayList<>();
        if (!started) {
            return shown;
        }
        synchronized (items) {
            for (BaseDanmaku item : items) {
                if (item.getTime() <= now && now < item.getTime() + cross) {
                    shown.add(item);
                }
            }
        }
        return shown;
    }

    private long crossMillis() {
        float factor = config != null && config.getScrollSpeedFactor() > 0 ? config.getScrollSpeedFactor() : 1f;
        return (long) (CROSS_MS * factor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || config == null) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        int maxLines = config.getMaximumLines(BaseDanmaku.TYPE_SCROLL_RL);
        int line = 0;
        List<BaseDanmaku> shown = getShownDanmakus();
        for (BaseDanmaku item : shown) {
            paint.setTextSize(item.textSize * config.getScaleTextSize());
            paint.setColor(item.textColor);
            stuffer.measure(item, paint, false);
            // Each shown item scrolls in this stub, TYPE_FIX_TOP ones too, unlike the library,
            // where fixed-top danmaku stay still at the top.
            float x = getWidth() - (now - item.getTime()) * (getWidth() + item.paintWidth) / crossMillis();
            float y = line * (item.paintHeight + config.getDanmakuMargin());
            stuffer.draw(item, canvas, x, y, paint);
            // Lines go round-robin in list order and ignore the free space and
            // isPreventOverlapping, unlike the library's layout, which places items to avoid
            // collisions.
            line = maxLines > 0 ? (line + 1) % maxLines : line + 1;
        }
        if (!paused && (!shown.isEmpty() || hasComing(now))) {
            postInvalidateOnAnimation();
        }
    }

    private boolean hasComing(long now) {
        synchronized (items) {
            for (BaseDanmaku item : items) {
                if (item.getTime() > now) {
                    return true;
                }
            }
        }
        return false;
    }
}
