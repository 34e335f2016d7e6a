/* Stand-in for the DanmakuFlameMaster library (not served): flags shared by a context's danmaku;
 * a change of the context's settings bumps them so items are measured again. */
package master.flame.danmaku.danmaku.model;

public class GlobalFlagValues {

    public int measureResetFlag;

    public void updateMeasureFlag() {
        measureResetFlag++;
    }
}
