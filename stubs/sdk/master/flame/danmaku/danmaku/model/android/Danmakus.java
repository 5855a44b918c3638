// Stand-in for DanmakuFlameMaster's item set (master.flame.danmaku.danmaku.model.android): the
// empty set ProductDetailsTopView's parser returns.
package master.flame.danmaku.danmaku.model.android;

public class Danmakus {
}
