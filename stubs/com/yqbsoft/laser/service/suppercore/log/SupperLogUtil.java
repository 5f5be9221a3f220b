package com.yqbsoft.laser.service.suppercore.log;

import java.util.logging.Logger;

/** Stand-in for the framework's logger: keeps a java.util.logging logger for the class. */
public class SupperLogUtil {
    private final Logger logger;

    public SupperLogUtil(Class<?> clazz) {
        logger = Logger.getLogger(clazz.getName());
    }
}
