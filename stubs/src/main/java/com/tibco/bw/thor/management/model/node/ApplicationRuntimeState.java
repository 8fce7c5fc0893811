// Stand-in for the host's management model: an application's name, version and state, posted with AppStateChangedEvent.
package com.tibco.bw.thor.management.model.node;

public class ApplicationRuntimeState
{
    private final String name;
    private final String version;
    private final String state;

    public ApplicationRuntimeState(String name, String version, String state)
    {
        this.name = name;
        this.version = version;
        this.state = state;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    @Override
    public String toString()
    {
        return state;
    }
}
