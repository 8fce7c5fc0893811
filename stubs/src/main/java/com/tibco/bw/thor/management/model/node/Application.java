// Stand-in for the host's management model: an application as the management layer shows it.
package com.tibco.bw.thor.management.model.node;

import java.util.Collection;

public class Application extends Deployment<ApplicationState>
{
    public Application(String name, String version, ApplicationState state, Collection<BWModule> modules, Collection<String> problems)
    {
        super(name, version, state, modules, problems);
    }
}
