// Stand-in for the host's management model: one configured logger.
package com.tibco.bw.thor.management.model.node;

public class LoggerInfo
{
    private final String loggerName;
    private final String logLevel;
    private final boolean additive;
    private final String[] appenderList;

    public LoggerInfo(String loggerName, String logLevel, boolean additive, String[] appenderList)
    {
        this.loggerName = loggerName;
        this.logLevel = logLevel;
        this.additive = additive;
        this.appenderList = appenderList;
    }

    public String getLoggerName()
    {
        return loggerName;
    }

    public String getLogLevel()
    {
        return logLevel;
    }

    public boolean isAdditive()
    {
        return additive;
    }

    public String[] getAppenderList()
    {
        return appenderList;
    }
}
