// Stand-in for the maker's base library com.plugins.lib.base.HookInspect (not served by any
// registry): looks for a hooking framework loaded into this process.
package com.plugins.lib.base;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class HookInspect {

    private static final String[] FRAMEWORK_CLASSES = {"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"};
    private static final String[] FRAMEWORK_LIBS = {"XposedBridge", "libsubstrate", "frida", "libriru", "lsposed"};

    public static boolean isHooked(Context context) {
        for (String name : FRAMEWORK_CLASSES) {
            try {
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (Throwable ignored) {
            }
        }
        // Hooks run the app's calls through the framework, so its frames show in our own stack.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (element.getClassName().startsWith("de.robv.android.xposed") || element.getClassName().startsWith("com.saurik.substrate")) {
                return true;
            }
        }
        // Libraries and jars mapped into the process.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                for (String lib : FRAMEWORK_LIBS) {
                    if (line.contains(lib)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
