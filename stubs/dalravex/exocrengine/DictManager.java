/* Stand-in for the dalravex OCR engine's dictionary (native, not served): the engine's dictionary and
   its authorisation are not here, so it is never initialised and no key is made. Called members only. */
package dalravex.exocrengine;

import android.content.Context;

public final class DictManager {

    /** Error code of a dictionary that could not be loaded or is not authorised. */
    public static final int ERROR_NOT_AUTHORISED = -1;

    private DictManager() {
    }

    /** Loads and authorises the dictionary: this stand-in has neither, so it always refuses. */
    public static int InitDict(Context context) {
        return ERROR_NOT_AUTHORISED;
    }

    /** Whether the dictionary has been loaded: never, here. */
    public static boolean hasInit() {
        return false;
    }
}
