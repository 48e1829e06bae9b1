// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.NativeLibrary: loads the native RTC library once.
package com.baijiayun;

public class NativeLibrary {
    private static boolean loaded;

    public interface Loader {
        boolean load(String name);
    }

    public static class DefaultLoader implements Loader {
        @Override
        public boolean load(String name) {
            try {
                System.loadLibrary(name);
                return true;
            } catch (UnsatisfiedLinkError e) {
                Logging.e("NativeLibrary", "Failed to load native library: " + name);
                return false;
            }
        }
    }

    public static synchronized void initialize(Loader loader, String libraryName) {
        if (!loaded) {
            loaded = loader.load(libraryName);
        }
    }

    public static synchronized boolean isLoaded() {
        return loaded;
    }
}
