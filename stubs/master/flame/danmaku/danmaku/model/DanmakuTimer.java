/* Stand-in for the DanmakuFlameMaster library (not served): a danmaku view's clock. */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;

    public long update(long millis) {
        currMillisecond = millis;
        return currMillisecond;
    }
}
