// Stand-in for the engine runtime's API: the engine's process instance management.
package com.tibco.bw.core.runtime.api;

public interface BWEngineManagement
{
    /** An unknown id throws a BWEngineException caused by an IllegalArgumentException. */
    BWProcessInstanceInfo getProcessInstanceInfo(String processInstanceId) throws BWEngineException;

    void suspendProcessInstance(String processInstanceId) throws BWEngineException;

    void resumeProcessInstance(String processInstanceId) throws BWEngineException;
}
