/*
 * Loads merchant.properties from the class path into one shared Properties on the first
 * getProperty call, under the class lock, and answers every lookup from it.
 */
package com.soltavio.demo;

import java.io.InputStream;
import java.util.Properties;

/**
 * The merchant's settings, read once from merchant.properties on the class path.
 */
public class Config
{
    private static Properties props = null;

    public static synchronized String getProperty(String key, String defaultValue)
    {
        if (props == null)
        {
            // props is set before loading, so a missing or unreadable file is never tried again.
            props = new Properties();
            try
            {
                InputStream in = Config.class.getResourceAsStream("/merchant.properties");
                if (in != null)
                {
                    props.load(in);
                    in.close();
                }
            }
            catch (Exception e)
            {
                System.out.println("Could not read merchant.properties: " + e);
            }
        }
        return props.getProperty(key, defaultValue);
    }
}
