package com.yqbsoft.laser.service.suppercore.point;

/** Stand-in for the framework's registry settings: the cache URL is the JVM system property cacheUrl. */
public class RegeditUtil {
    public static String getCacheUrl() {
        return System.getProperty("cacheUrl");
    }
}
