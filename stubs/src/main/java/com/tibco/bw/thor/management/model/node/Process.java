// Stand-in for the host's management model: a process of a module.
package com.tibco.bw.thor.management.model.node;

import java.util.Collection;

public class Process
{
    private final String name;
    private final boolean isPublic;
    private final String state;
    private final Collection<String> dependencies;
    private final Collection<String> unresolvedDependencies;

    public Process(String name, boolean isPublic, String state, Collection<String> dependencies,
            Collection<String> unresolvedDependencies)
    {
        this.name = name;
        this.isPublic = isPublic;
        this.state = state;
        this.dependencies = dependencies;
        this.unresolvedDependencies = unresolvedDependencies;
    }

    public String getName()
    {
        return name;
    }

    public boolean isPublic()
    {
        return isPublic;
    }

    public String getState()
    {
        return state;
    }

    public Collection<String> getDependencies()
    {
        return dependencies;
    }

    public Collection<String> getUnresolvedDependencies()
    {
        return unresolvedDependencies;
    }
}
