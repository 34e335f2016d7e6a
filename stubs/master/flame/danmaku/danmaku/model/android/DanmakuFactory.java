/* Stand-in for the DanmakuFlameMaster library (not served): makes danmaku of the known types,
 * null for others. */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    public BaseDanmaku createDanmaku(int type) {
        if (type != BaseDanmaku.TYPE_SCROLL_RL && type != BaseDanmaku.TYPE_FIX_TOP) {
            return null;
        }
        return new BaseDanmaku(type);
    }

    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        BaseDanmaku danmaku = createDanmaku(type);
        if (danmaku != null && context != null) {
            danmaku.flags = context.mGlobalFlagValues;
        }
        return danmaku;
    }
}
