package com.yqbsoft.laser.service.tool.util;

/** Stand-in for the framework's string helper: hands on to commons-lang3. */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
