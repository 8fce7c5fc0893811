// Stand-in for the host's management model: a component's activation and process starter state.
package com.tibco.bw.thor.management.model.node;

public class ComponentStatus
{
    private String activation;
    private String starterState;

    public ComponentStatus(String activation, String starterState)
    {
        this.activation = activation;
        this.starterState = starterState;
    }

    public String getActivation()
    {
        return activation;
    }

    public void setActivation(String activation)
    {
        this.activation = activation;
    }

    public String getStarterState()
    {
        return starterState;
    }

    public void setStarterState(String starterState)
    {
        this.starterState = starterState;
    }
}
