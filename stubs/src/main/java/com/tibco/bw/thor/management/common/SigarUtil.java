// Stand-in for the host's system process probe: reads this JVM's management beans.
package com.tibco.bw.thor.management.common;

import com.tibco.bw.thor.management.model.domain.SystemProcessInfo;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

public class SigarUtil
{
    public static SystemProcessInfo getSystemProcessInfo()
    {
        final com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        final MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        return new SystemProcessInfo()
        {
            public long getSystemProcessId()
            {
                return ProcessHandle.current().pid();
            }

            public int getActiveThreadCount()
            {
                return ManagementFactory.getThreadMXBean().getThreadCount();
            }

            public long getTotalMemoryInBytes()
            {
                return os.getTotalPhysicalMemorySize();
            }

            public long getFreeMemoryInBytes()
            {
                return os.getFreePhysicalMemorySize();
            }

            public long getUsedMemoryInBytes()
            {
                return getTotalMemoryInBytes() - getFreeMemoryInBytes();
            }

            public double getPercentMemoryUsed()
            {
                return 100.0 * getUsedMemoryInBytes() / getTotalMemoryInBytes();
            }

            public double getPercentCpuUsed()
            {
                return 100.0 * Math.max(0, os.getProcessCpuLoad());
            }

            public long getUpSince()
            {
                return ManagementFactory.getRuntimeMXBean().getUptime();
            }

            public long getTotalHeapMemoryInBytes()
            {
                return heap.getCommitted();
            }

            public long getFreeHeapMemoryInBytes()
            {
                return heap.getCommitted() - heap.getUsed();
            }

            public long getUsedHeapMemoryInBytes()
            {
                return heap.getUsed();
            }

            public long getMaxHeapMemoryInBytes()
            {
                return heap.getMax();
            }
        };
    }
}
