// Stand-in for DanmakuFlameMaster's parser base (master.flame.danmaku.danmaku.parser), subclassed
// by ProductDetails/ProductDetailsTopView with parse() returning an empty set.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
    protected abstract Danmakus parse();
}
