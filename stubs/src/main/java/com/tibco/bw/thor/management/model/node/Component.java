// Stand-in for the host's management model: a component of an application module.
package com.tibco.bw.thor.management.model.node;

import java.util.Collection;

public class Component
{
    private final String name;
    private final Collection<Dependency> dependencies;
    private final ComponentStatus componentStatus;
    private String state;

    public Component(String name, String state, Collection<Dependency> dependencies, ComponentStatus componentStatus)
    {
        this.name = name;
        this.state = state;
        this.dependencies = dependencies;
        this.componentStatus = componentStatus;
    }

    public String getName()
    {
        return name;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public Collection<Dependency> getDependencies()
    {
        return dependencies;
    }

    public ComponentStatus getComponentStatus()
    {
        return componentStatus;
    }
}
