// Stand-in for the host's management model: what an application and a library show alike.
package com.tibco.bw.thor.management.model.node;

import java.util.Collection;

public class Deployment<S>
{
    private final String name;
    private final String version;
    private final S state;
    private final Collection<BWModule> modules;
    private final Collection<String> problems;

    public Deployment(String name, String version, S state, Collection<BWModule> modules, Collection<String> problems)
    {
        this.name = name;
        this.version = version;
        this.state = state;
        this.modules = modules;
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

    public S getState()
    {
        return state;
    }

    public Collection<BWModule> getModules()
    {
        return modules;
    }

    public Collection<String> getProblems()
    {
        return problems;
    }
}
