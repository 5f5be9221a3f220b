package com.yqbsoft.laser.service.suppercore.point;

/** Stand-in for the framework's registered bean type: only the cache URL is read from it. */
public interface RegeditBean {
    String getCacheUrl();
}
