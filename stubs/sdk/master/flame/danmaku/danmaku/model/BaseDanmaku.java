// Stand-in for DanmakuFlameMaster's overlay item (master.flame.danmaku.danmaku.model), written from
// ProductDetails/ProductDetailsTopView: the type constants, the public fields it fills, setTag,
// setTime, setDuration and isTimeOut.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;
    /** How long an item stays when no Duration is set (this stand-in's choice). */
    public static final long DEFAULT_DURATION = 4000;

    public CharSequence text;
    public int textColor;
    public float textSize;
    public Object tag;
    public int padding;
    public byte priority;
    public boolean isLive;
    /** Set by DanmakuView when the item is added; isTimeOut reads the overlay time from it. */
    public DanmakuTimer timer;

    public final int type;
    private long time;
    private Duration duration;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    /** True once the overlay time has passed the item's time plus its duration. */
    public boolean isTimeOut() {
        long length = duration != null ? duration.value : DEFAULT_DURATION;
        return timer != null && timer.currMillisecond > time + length;
    }
}
