package com.yqbsoft.laser.service.suppercore.point;

/**
 * Stand-in for the framework's servlet entry point. The bean is registered when its servlet starts;
 * no servlet container runs here, so there is none and callers fall back to RegeditUtil.
 */
public class ServletMain {
    public static RegeditBean getRegeditBean() {
        return null;
    }
}
