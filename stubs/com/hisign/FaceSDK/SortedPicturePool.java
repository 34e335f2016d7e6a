/* Stand-in for the hisign face SDK's pool of front-face frames (not served): NV21 frames by their
   quality score, best first. Called members only. */
package com.hisign.FaceSDK;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class SortedPicturePool {

    private final Map<Float, byte[]> pool = new TreeMap<>(Collections.reverseOrder());

    public Map<Float, byte[]> getPictruePool() {
        return pool;
    }

    public void clear() {
        pool.clear();
    }
}
