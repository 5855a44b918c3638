// Stand-in for DanmakuFlameMaster's timer (master.flame.danmaku.danmaku.model): the overlay time
// in milliseconds that DanmakuView reports through DrawHandler.Callback.updateTimer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
