// Stand-in for the host's management model: the published state of an application: its endpoints.
package com.tibco.bw.thor.management.model.node;

import java.util.Collection;

public class ApplicationState
{
    private final Collection<Endpoint> endpoints;

    public ApplicationState(Collection<Endpoint> endpoints)
    {
        this.endpoints = endpoints;
    }

    public Collection<Endpoint> getEndpoints()
    {
        return endpoints;
    }
}
