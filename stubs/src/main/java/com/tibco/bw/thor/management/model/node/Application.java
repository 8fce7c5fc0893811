// Stand-in for the host's management model: an application as the management layer shows it.
package com.tibco.bw.thor.management.model.node;

import java.util.Collection;

public class Application
{
    private final String name;
    private final String version;
    private final ApplicationState state;
    private final Collection<BWModule> modules;
    private final Collection<String> problems;

    public Application(String name, String version, ApplicationState state, Collection<BWModule> modules, Collection<String> problems)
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

    public ApplicationState getState()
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
