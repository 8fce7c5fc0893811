// Stand-in for the host's management model: a named dependency of a module or component.
package com.tibco.bw.thor.management.model.node;

public class Dependency
{
    private final String name;

    public Dependency(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
