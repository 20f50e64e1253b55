/*
 * Loads one or more asset .properties files into a single shared Properties object and answers
 * lookups from it. Files later in the list override keys from earlier ones, and repeated init
 * calls add to the same set.
 */
package com.talvirex.mobile.sharedlib.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertyUtils {

    static Properties  properties = new Properties();

    public static void init(Context context, String... fileNames) {
        loadProperties(context, fileNames);
    }

    public static String getProperty(String key) {
        // Returns null for a key that no loaded file defines, including before init has run.
        return properties.getProperty(key);
    }

    private static void loadProperties(Context context, String... fileNames) {

        try {
            for (String name : fileNames) {
                InputStream is = context.getAssets().open(name);
                // The try surrounds the whole loop, so an asset that fails to open or parse stops
                // loading of the remaining names, while keys already loaded stay.
                properties.load(is);
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
