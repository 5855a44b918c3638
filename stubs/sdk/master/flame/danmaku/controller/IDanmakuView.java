// Stand-in for DanmakuFlameMaster's view interface (master.flame.danmaku.controller), written from
// ProductDetails/ProductDetailsTopView, which casts R.id.sv_danmaku to it. Implemented by
// ui.widget.DanmakuView.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    void enableDanmakuDrawingCache(boolean enable);

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext context);

    void start();

    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    void invalidateDanmaku(BaseDanmaku item, boolean remeasure);

    boolean isPrepared();

    boolean isPaused();

    void pause();

    void resume();

    void release();
}
