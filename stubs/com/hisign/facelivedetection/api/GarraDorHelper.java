/* Stand-in for the hisign face-liveness engine (native, not served): its licence has expired, so it
   answers every start and every check with the engine's expired code. No key is made. Called members only. */
package com.hisign.facelivedetection.api;

import android.content.Context;
import android.graphics.Bitmap;

public final class GarraDorHelper {

    /** The engine's code for an expired licence. */
    public static final int ENGINE_EXPIRED = -1013;

    private GarraDorHelper() {
    }

    /** Starts the engine: 0 when it runs, else its error code; here always {@link #ENGINE_EXPIRED}. */
    public static int initEngine(Context context) {
        return ENGINE_EXPIRED;
    }

    /** Checks one face picture: greater than 0 when it passes; here always {@link #ENGINE_EXPIRED}. */
    public static int garraDorForCheck(Bitmap bitmap) {
        return ENGINE_EXPIRED;
    }
}
