/*
 * Logs any throwable that escapes a thread at warn, with the thread's name, id and stack trace,
 * once install has made it the JVM-wide default handler.
 */
package com.tibco.bw.thor.runtime.tools.internal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UncaughtExceptionHandlerImpl
    implements Thread.UncaughtExceptionHandler
{
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public void uncaughtException(Thread t, Throwable e)
    {
        logger.warn(String.format("Uncaught Throwable [%s] detected in thread [%s(%d)]", e, t.getName(), t.getId()), e);
    }

    void install()
    {
        // An existing default handler is left in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
        {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }
}
