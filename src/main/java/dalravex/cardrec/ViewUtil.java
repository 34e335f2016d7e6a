package dalravex.cardrec;

/**
 * Finds a resource id by name in the R class of the package the card screen is given
 * ({@link RecCardManager#setPackageName}), so the screen uses the host's layouts.
 */
final class ViewUtil {

    private ViewUtil() {
    }

    /** The id of R.type.name in pkg, 0 when there is none. */
    static int getResourseIdByName(String pkg, String type, String name) {
        try {
            return Class.forName(pkg + ".R$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            DebugLog.i("no resource " + pkg + ".R." + type + "." + name);
            return 0;
        }
    }
}
