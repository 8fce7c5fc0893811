// Stand-in for the host's localized message type: one message text, formatted with MessageFormat.
package com.tibco.neo.localized;

import java.text.MessageFormat;

public class BundleMessage
{
    private final String key;
    private final String text;

    public BundleMessage(String key, String text)
    {
        this.key = key;
        this.text = text;
    }

    public String format(Object... args)
    {
        return text == null ? key : MessageFormat.format(text, args);
    }

    @Override
    public String toString()
    {
        return key;
    }
}
