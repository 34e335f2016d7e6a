package dalravex.engine;

import android.content.Context;
import android.util.Log;

import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.DictManager;

/**
 * The OCR engine's start: loads its dictionary once per process and names its kernel.
 */
public class EngineManager {

    private static final EngineManager INSTANCE = new EngineManager();

    private EngineManager() {
    }

    public static EngineManager getInstance() {
        return INSTANCE;
    }

    /** Loads the dictionary unless it is loaded; false when the engine refuses it. */
    public boolean initEngine(Context context) {
        if (!DictManager.hasInit()) {
            Log.i("EngineManager", "InitDict: " + DictManager.InitDict(context.getApplicationContext()));
        }
        return DictManager.hasInit();
    }

    /** "name;tagyyyy-MM-dd...": the date of the licence, after a five-letter tag in the second field. */
    public String getKernelVersion() {
        return DALRAVEXEngine.nativeGetKernelVersion();
    }
}
