/*
 * Holds one lazily built, process-wide Properties object, and every getter is a plain lookup into
 * it.
 */
package com.zalleza.utility;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The channel's settings, read once from zalleza_config.properties, which ships with this
 * library. A key that the file lacks gives null.
 */
public class AppConfig {
    private static final String TAG = "channel.config";
    private static final String CONFIG_FILE = "zalleza_config.properties";
    private final Properties properties = new Properties();

    private AppConfig() {
        // The file is read from the class path, not from Android assets; if the resource is absent
        // or unreadable, the exception is logged and the properties stay empty.
        try (InputStream in = AppConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            properties.load(in);
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + CONFIG_FILE + ": " + e);
        }
    }

    /**
     * Holder idiom: the JVM builds the config once, on the first getInstance call, under
     * class-initialization locking.
     */
    private static class ConfigHolder {
        private static AppConfig config = new AppConfig();
    }

    public static AppConfig getInstance() {
        return ConfigHolder.config;
    }

    public String getConfigValue(String key) {
        return properties.getProperty(key);
    }

    public String getProductCode() {
        return getConfigValue("product_code");
    }
}
