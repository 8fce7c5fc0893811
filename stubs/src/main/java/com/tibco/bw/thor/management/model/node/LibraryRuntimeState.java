// Stand-in for the host's management model: a library's name, version and state, posted with LibStateChangedEvent.
package com.tibco.bw.thor.management.model.node;

public class LibraryRuntimeState extends ApplicationRuntimeState
{
    public LibraryRuntimeState(String name, String version, String state)
    {
        super(name, version, state);
    }
}
