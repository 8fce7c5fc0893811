// Stand-in for the host's management model: a module of an application or library.
package com.tibco.bw.thor.management.model.node;

import java.util.Collection;

public class BWModule
{
    private final String name;
    private final String version;
    private final long bundleId;
    private final String bundleState;
    private final Collection<String> problems;

    public BWModule(String name, String version, long bundleId, String bundleState, Collection<String> problems)
    {
        this.name = name;
        this.version = version;
        this.bundleId = bundleId;
        this.bundleState = bundleState;
        this.problems = problems;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public long getBundleId()
    {
        return bundleId;
    }

    public String getBundleState()
    {
        return bundleState;
    }

    public Collection<String> getProblems()
    {
        return problems;
    }
}
