/* Stand-in for the hisign face SDK's pool of action frames (not served): NV21 frames of one action
   (shake, nod) in the order they were taken. Called members only. */
package com.hisign.FaceSDK;

import java.util.ArrayList;
import java.util.List;

public class QueuePicturePool {

    private final List<byte[]> pool = new ArrayList<>();

    public List<byte[]> getPictruePool() {
        return pool;
    }

    public void clear() {
        pool.clear();
    }
}
