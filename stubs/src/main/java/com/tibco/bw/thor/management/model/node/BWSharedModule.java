// Stand-in for the host's management model: a shared module with processes.
package com.tibco.bw.thor.management.model.node;

import java.util.Collection;

public class BWSharedModule extends BWModule
{
    private final Collection<Dependency> unresolvedDependencies;
    private final Collection<Process> processes;

    public BWSharedModule(String name, String version, long bundleId, String bundleState, Collection<String> problems,
            Collection<Dependency> unresolvedDependencies, Collection<Process> processes)
    {
        super(name, version, bundleId, bundleState, problems);
        this.unresolvedDependencies = unresolvedDependencies;
        this.processes = processes;
    }

    public Collection<Dependency> getUnresolvedDependencies()
    {
        return unresolvedDependencies;
    }

    public Collection<Process> getProcesses()
    {
        return processes;
    }
}
