// Stand-in for the engine runtime's API: a dependency of an application or library; its toString names it.
package com.tibco.bw.thor.runtime.api;

public interface Dependency<T>
{
}
