// Stand-in for the engine runtime's API: the node's logger levels.
package com.tibco.bw.thor.runtime.api;

import com.tibco.bw.thor.management.model.node.LoggerInfo;

import java.util.Collection;

public interface LoggerConfigurationManager
{
    enum LogLevel
    {
        Trace, Debug, Info, Error, Warn
    }

    /** Sets the level (null: the parent's) and returns the logger's effective level. */
    String changeLogLevel(String loggerName, LogLevel level);

    Collection<LoggerInfo> getLoggers();
}
