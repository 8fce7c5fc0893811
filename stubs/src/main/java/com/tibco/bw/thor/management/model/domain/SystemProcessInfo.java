// Stand-in for the host's management model: figures of the node's system process.
package com.tibco.bw.thor.management.model.domain;

public interface SystemProcessInfo
{
    long getSystemProcessId();

    int getActiveThreadCount();

    long getTotalMemoryInBytes();

    long getFreeMemoryInBytes();

    long getUsedMemoryInBytes();

    double getPercentMemoryUsed();

    double getPercentCpuUsed();

    /** The uptime in milliseconds. */
    long getUpSince();

    long getTotalHeapMemoryInBytes();

    long getFreeHeapMemoryInBytes();

    long getUsedHeapMemoryInBytes();

    long getMaxHeapMemoryInBytes();
}
