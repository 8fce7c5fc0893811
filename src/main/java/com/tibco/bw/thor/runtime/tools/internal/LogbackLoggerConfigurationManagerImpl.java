/*
 * Serves the logger commands straight from logback's LoggerContext, fetched anew on each call
 * through SLF4J, so it works only while SLF4J is bound to logback. changeLogLevel sets or clears
 * one logger's own level and reports the level it then uses. getLoggers walks every logger of the
 * context and keeps only those with a level or an appender of their own.
 */
package com.tibco.bw.thor.runtime.tools.internal;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.Appender;

import com.tibco.bw.thor.management.model.node.LoggerInfo;
import com.tibco.bw.thor.runtime.api.LoggerConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Changes and lists logger levels on logback's LoggerContext.
 */
class LogbackLoggerConfigurationManagerImpl implements LoggerConfigurationManager
{
    public String changeLogLevel(String loggerName, LogLevel level)
    {
        // Asking for a name the context does not know yet creates that logger, so any name is
        // accepted.
        Logger logger = getLoggerContext().getLogger(loggerName);
        // A null level makes the logger inherit its parent's.
        logger.setLevel(level == null ? null : Level.toLevel(level.name()));
        // Reports the effective level, so after clearing it is the level inherited from the
        // nearest ancestor that has one, e.g. INFO from ROOT.
        return logger.getEffectiveLevel().toString();
    }

    public Collection<LoggerInfo> getLoggers()
    {
        List<LoggerInfo> loggers = new ArrayList<LoggerInfo>();
        for (Logger logger : getLoggerContext().getLoggerList())
        {
            List<String> appenders = new ArrayList<String>();
            for (Iterator<Appender<ch.qos.logback.classic.spi.ILoggingEvent>> it = logger.iteratorForAppenders(); it.hasNext();)
            {
                appenders.add(it.next().getName());
            }
            // Only loggers with a level or an appender of their own are configured ones.
            if (logger.getLevel() != null || !appenders.isEmpty())
            {
                // String.valueOf turns an unset level into the text "null" for a logger that is
                // kept only because it has an appender.
                loggers.add(new LoggerInfo(logger.getName(),
                        String.valueOf(logger.getLevel()),
                        logger.isAdditive(),
                        appenders.toArray(new String[appenders.size()])));
            }
        }
        return loggers;
    }

    private LoggerContext getLoggerContext()
    {
        return (LoggerContext) LoggerFactory.getILoggerFactory();
    }
}
