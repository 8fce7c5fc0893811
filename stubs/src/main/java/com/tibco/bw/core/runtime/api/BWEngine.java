// Stand-in for the engine runtime's API: the process engine.
package com.tibco.bw.core.runtime.api;

public interface BWEngine
{
    BWEngineManagement getBWEngineManagement();
}
