package com.tibco.bw.thor.runtime.tools.internal;

import com.tibco.bw.thor.runtime.util.LogServiceImpl;

import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogListener;

/**
 * Passes OSGi log entries on to SLF4J, with the level mapping and logger names of LogServiceImpl.
 */
class LogListenerImpl implements LogListener
{
    private final LogServiceImpl logService = new LogServiceImpl();

    public void logged(LogEntry entry)
    {
        logService.log(entry.getServiceReference(), entry.getLevel(), entry.getMessage(), entry.getException());
    }
}
