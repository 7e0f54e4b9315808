/*
 * Each newInstance call reads and parses the file again in the constructor, so a missing or
 * unreadable file makes newInstance throw IOException rather than return an empty object.
 */
package com.mibetix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// the device's build properties, as /system/build.prop holds them
public class BuildProperties {
    private final Properties properties;

    private BuildProperties() throws IOException {
        properties = new Properties();
        InputStream in = new FileInputStream(new File("/system/build.prop"));
        try {
            properties.load(in);
        } finally {
            // Closed in finally, so the stream is released even when parsing fails.
            in.close();
        }
    }

    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    public String getProperty(String name, String defaultValue) {
        // A property absent from the file yields defaultValue.
        return properties.getProperty(name, defaultValue);
    }
}
