package com.yqbsoft.laser.service.suppercore.log;

/** Stand-in for the framework's logger: RedisUtil only creates one and logs nothing through it. */
public class SupperLogUtil {
    public SupperLogUtil(Class<?> clazz) {
    }
}
