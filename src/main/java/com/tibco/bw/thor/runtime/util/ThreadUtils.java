/*
 * Gathers thread diagnostics from the JVM's ThreadMXBean and from thread groups, then assembles
 * them into one text dump. getThreadDump calls the other helpers in a fixed order: every thread's
 * info, then deadlocked threads, then the root thread group and its descendants with their
 * threads, then thread counts.
 */
package com.tibco.bw.thor.runtime.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;

public class ThreadUtils
{
    public static ThreadInfo[] getAllThreadInfo()
    {
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();

        // Both flags request locked monitors and ownable synchronizers, and dumpAllThreads throws
        // if the JVM cannot supply them.
        return threadMXBean.dumpAllThreads(true, true);
    }

    public static ThreadInfo[] getDeadlockedThreads()
    {
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long[] ids = threadMXBean.findDeadlockedThreads();
        // findDeadlockedThreads returns null when no threads are deadlocked, and this method
        // passes that null on.
        if (ids != null) {
        return threadMXBean.getThreadInfo(ids);
        }
        return null;
    }

    public static String getThreadStats()
    {
        StringBuilder sb = new StringBuilder();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        sb.append("Daemon Thread Count: ").append(threadMXBean.getDaemonThreadCount()).append("\n");
        sb.append("Thread Count: ").append(threadMXBean.getThreadCount()).append("\n");
        sb.append("Peak Thread Count: ").append(threadMXBean.getPeakThreadCount()).append("\n");
        sb.append("Total Started Thread Count: ").append(threadMXBean.getTotalStartedThreadCount()).append("\n");
        return sb.toString();
    }

    public static ThreadGroup[] getRootThreadGroups()
    {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        // Walks up through the parents of the current thread's group until it reaches the group
        // that has no parent.
        while ((group != null) && (group.getParent() != null))
        {
            group = group.getParent();
        }
        if (group != null)
        {
            // activeGroupCount is only an estimate, so the array is cut to the groups that enumerate
            // filled plus one slot for the root. For example, 3 subgroups give length 4: the
            // descendants go in slots 0 to 2 and the root goes in slot 3.
            int len = group.activeGroupCount() + 1;
            ThreadGroup[] threadGroups = new ThreadGroup[len];
            len = group.enumerate(threadGroups) + 1;
            threadGroups = Arrays.copyOf(threadGroups, len);
            threadGroups[len - 1] = group;
            return threadGroups;
        }
        return new ThreadGroup[0];
    }

    public static String getThreadDump(String title)
    {
        StringBuilder sb = new StringBuilder();

        // A null or blank title adds no heading line.
        if ((title != null) && (!"".equals(title.trim()))) {
            sb.append(title).append("\n");
        }
        ThreadInfo[] threads = getAllThreadInfo();
        if (threads != null)
        {
            for (ThreadInfo ti : threads) {
                sb.append(ti).append("\n");
            }
        }
        sb.append("Deadlocked threads:").append("\n");
        threads = getDeadlockedThreads();
        // A null result and an empty result both print "none".
        if ((threads != null) && (threads.length > 0)) {
            for (ThreadInfo ti : threads) {
                sb.append(ti).append("\n");
            }
        } else {
            sb.append("\tnone\n");
        }
        sb.append("\n");
        sb.append("Thread Groups:").append("\n");
        ThreadGroup[] groups = getRootThreadGroups();
        // The root's enumerate recurses, so each listed group's threads include those of its
        // subgroups, and a thread can appear under several groups.
        for (ThreadGroup tg : groups) {
            sb.append("\t").append(toString(tg)).append("\n");
        }
        sb.append("\n\n");
        sb.append(getThreadStats());

        return sb.toString();
    }

    private static String toString(ThreadGroup tg)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("name=").append(tg.getName()).append(", maxpriority=").append(tg.getMaxPriority()).append("\n");
        // activeCount is only an estimate, so the array is cut to the number that enumerate
        // actually filled; for example, room for 5 with 4 filled gives 4 entries.
        int len = tg.activeCount();
        if (len > 0)
        {
            Thread[] threads = new Thread[len];
            threads = Arrays.copyOf(threads, tg.enumerate(threads));
            for (Thread t : threads) {
                sb.append("\t\t").append(t.getName()).append(" Id=").append(t.getId()).append("\n");
            }
        }
        return sb.toString();
    }
}
