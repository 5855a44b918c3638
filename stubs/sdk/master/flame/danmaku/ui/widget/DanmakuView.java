// Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku.ui.widget), the view class
// the product layout names for R.id.sv_danmaku. A plain View that implements IDanmakuView as
// ProductDetails/ProductDetailsTopView uses it: it keeps the parser, context and items it is given,
// reports prepared() after prepare, updateTimer() on start and danmakuShown() for each item added
// while running, all on the main thread, and keeps its own clock for getCurrentTime. It draws
// nothing of its own beyond what a View does. Items whose time is out are dropped as new ones come.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.util.SystemClock;

public class DanmakuView extends View implements IDanmakuView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final DanmakuTimer timer = new DanmakuTimer();
    /** The items added and not yet timed out; added from the caller's own thread. */
    public final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();
    public BaseDanmakuParser parser;
    public DanmakuContext danmakuContext;
    private volatile DrawHandler.Callback callback;
    private boolean drawingCache;
    private volatile boolean prepared, started, paused;
    private long startUptime, pausedUptime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        this.parser = parser;
        this.danmakuContext = context;
        prepared = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                DrawHandler.Callback c = callback;
                if (c != null && prepared) {
                    c.prepared();
                }
            }
        });
    }

    @Override
    public void start() {
        startUptime = SystemClock.uptimeMillis();
        started = true;
        paused = false;
        DrawHandler.Callback c = callback;
        if (c != null) {
            c.updateTimer(timer);
        }
    }

    @Override
    public synchronized long getCurrentTime() {
        if (started) {
            timer.currMillisecond = (paused ? pausedUptime : SystemClock.uptimeMillis()) - startUptime;
        }
        return timer.currMillisecond;
    }

    @Override
    public void addDanmaku(final BaseDanmaku item) {
        getCurrentTime();
        synchronized (items) {
            for (Iterator<BaseDanmaku> it = items.iterator(); it.hasNext(); ) {
                if (it.next().isTimeOut()) {
                    it.remove();
                }
            }
            item.timer = timer;
            items.add(item);
        }
        if (started && !paused) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    DrawHandler.Callback c = callback;
                    if (c != null) {
                        c.danmakuShown(item);
                    }
                }
            });
        }
        postInvalidate();
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        postInvalidate();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public synchronized void pause() {
        if (started && !paused) {
            pausedUptime = SystemClock.uptimeMillis();
            paused = true;
        }
    }

    @Override
    public synchronized void resume() {
        if (paused) {
            startUptime += SystemClock.uptimeMillis() - pausedUptime;
            paused = false;
        }
    }

    @Override
    public void release() {
        prepared = false;
        started = false;
        paused = false;
        callback = null;
        synchronized (items) {
            items.clear();
        }
    }
}
