// Stand-in for the host's message bundle base: fills a class's public static BundleMessage fields
// from the properties resource named by that class's BUNDLE_NAME.
package com.tibco.neo.localized;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

public class MessageBundle
{
    public static void initializeMessages(Class<?> clazz)
    {
        Properties messages = new Properties();
        try
        {
            String name = (String) clazz.getField("BUNDLE_NAME").get(null);
            InputStream in = clazz.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".properties");
            if (in != null)
            {
                try
                {
                    messages.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            for (Field field : clazz.getFields())
            {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == BundleMessage.class)
                {
                    field.set(null, new BundleMessage(field.getName(), messages.getProperty(field.getName())));
                }
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot load the messages of " + clazz.getName(), e);
        }
    }
}
