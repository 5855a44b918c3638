// Stand-in for DanmakuFlameMaster's Duration (master.flame.danmaku.danmaku.model): how long an
// item stays, in milliseconds (ProductDetailsTopView.setItemTime).
package master.flame.danmaku.danmaku.model;

public class Duration {
    public final long value;

    public Duration(long value) {
        this.value = value;
    }
}
