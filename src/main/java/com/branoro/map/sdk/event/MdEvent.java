package com.branoro.map.sdk.event;

/**
 * Events of the app platform SDK.
 */
public final class MdEvent {

    private MdEvent() {
    }

    /** The app language changed. */
    public static class RefreshLanguageEvent {
    }

    /** Progress of the app update's download: bytes so far of total, the file and its MD5. */
    public static class RefreshAppUpdateProgressEvent {
        private final int current;
        private final int total;
        private final String path;
        private final String xMd5;

        public RefreshAppUpdateProgressEvent(int current, int total, String path, String xMd5) {
            this.current = current;
            this.total = total;
            this.path = path;
            this.xMd5 = xMd5;
        }

        public int getCurrent() {
            return current;
        }

        public int getTotal() {
            return total;
        }

        public String getPath() {
            return path;
        }

        public String getXMd5() {
            return xMd5;
        }
    }
}
