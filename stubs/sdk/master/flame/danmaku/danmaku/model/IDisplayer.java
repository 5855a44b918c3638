// Stand-in for DanmakuFlameMaster's IDisplayer (master.flame.danmaku.danmaku.model): only the style
// constant ProductDetailsTopView passes to DanmakuContext.setDanmakuStyle.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int DANMAKU_STYLE_NONE = 0;
}
