// Stand-in for the engine runtime's API: an application's runtime state, its details and its configuration state.
package com.tibco.bw.thor.runtime.model;

public interface RuntimeState
{
    String getState();

    String[] getDetails();

    String getConfigState();
}
