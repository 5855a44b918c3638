// Stand-in for DanmakuFlameMaster's SystemClock (master.flame.danmaku.danmaku.util): uptimeMillis,
// as ProductDetailsTopView's image target reads it, from android.os.SystemClock.
package master.flame.danmaku.danmaku.util;

public class SystemClock {
    public static long uptimeMillis() {
        return android.os.SystemClock.uptimeMillis();
    }
}
