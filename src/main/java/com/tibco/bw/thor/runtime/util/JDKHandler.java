/*
 * Bridges java.util.logging records to SLF4J. Each record goes to the SLF4J logger with the same
 * name, its message is formatted through a SimpleFormatter, and its level is mapped to the nearest
 * SLF4J level.
 */
package com.tibco.bw.thor.runtime.util;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDKHandler
    extends Handler
{
    public JDKHandler()
    {
        setFormatter(new SimpleFormatter());
    }

    @Override
    public void publish(LogRecord record)
    {
        Level level = record.getLevel();
        // CONFIG is matched by numeric value, so any custom level with that value is dropped too,
        // while the later checks compare Level instances by identity.
        if (level.intValue() == Level.CONFIG.intValue())
        {
            return;
        }
        String loggerName = record.getLoggerName();
        Logger logger = LoggerFactory.getLogger(loggerName);
        String message;
        try
        {
            // formatMessage fills in the record's parameters, and if that throws, the raw message
            // pattern is logged instead.
            message = getFormatter().formatMessage(record);
        }
        catch (Exception e)
        {
            message = record.getMessage();
        }
        Throwable throwable = record.getThrown();
        if (level == Level.OFF)
        {
            return;
        }

        if (level == Level.FINE)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(message, throwable);
            }
            return;
        }

        if (level == Level.FINER || level == Level.FINEST)
        {
            if (logger.isTraceEnabled())
            {
                logger.trace(message, throwable);
            }
            return;
        }

        if (level == Level.INFO)
        {
            if (logger.isInfoEnabled())
            {
                logger.info(message, throwable);
            }
            return;
        }

        if (level == Level.WARNING)
        {
            if (logger.isWarnEnabled())
            {
                logger.warn(message, throwable);
            }
            return;
        }

        if (level == Level.SEVERE)
        {
            if (logger.isErrorEnabled())
            {
                logger.error(message, throwable);
            }
            return;
        }

        // ALL and custom levels fall through to info here; for example, a custom level with value
        // 850 is logged at info, not at warn.
        if (logger.isInfoEnabled())
        {
            logger.info(message, throwable);
        }
    }

    @Override
    public void flush()
    {

    }

    @Override
    public void close()
        throws SecurityException
    {

    }
}
