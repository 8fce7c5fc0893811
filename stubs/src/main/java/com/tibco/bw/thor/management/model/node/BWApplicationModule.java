// Stand-in for the host's management model: an application module: a shared module with components.
package com.tibco.bw.thor.management.model.node;

import java.util.Collection;

public class BWApplicationModule extends BWSharedModule
{
    private final Collection<Component> components;

    public BWApplicationModule(String name, String version, long bundleId, String bundleState, Collection<String> problems,
            Collection<Dependency> unresolvedDependencies, Collection<Process> processes, Collection<Component> components)
    {
        super(name, version, bundleId, bundleState, problems, unresolvedDependencies, processes);
        this.components = components;
    }

    public Collection<Component> getComponents()
    {
        return components;
    }
}
