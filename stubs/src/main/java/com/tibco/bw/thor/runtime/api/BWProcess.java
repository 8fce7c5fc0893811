// Stand-in for the engine runtime's API: a deployed process; its toString names it.
package com.tibco.bw.thor.runtime.api;

public interface BWProcess
{
}
