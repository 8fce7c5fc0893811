// Stand-in for the engine runtime's API: the dependencies of an application or library.
package com.tibco.bw.thor.runtime.api;

import java.util.Collection;

public interface DependencyDescriptor
{
    Collection<Dependency<?>> getDependencies();

    Collection<Dependency<?>> getUnresolvedDependencies();
}
