// Stand-in for the host's management model: a library as the management layer shows it.
package com.tibco.bw.thor.management.model.node;

import java.util.Collection;

public class Library extends Deployment<String>
{
    public Library(String name, String version, String state, Collection<BWModule> modules, Collection<String> problems)
    {
        super(name, version, state, modules, problems);
    }
}
