// Stand-in for the engine runtime's API: one process instance.
package com.tibco.bw.core.runtime.api;

public interface BWProcessInstanceInfo
{
    String getProcessInstanceState();
}
