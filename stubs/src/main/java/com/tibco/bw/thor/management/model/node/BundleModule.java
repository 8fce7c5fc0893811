// Stand-in for the host's management model: a plain OSGi bundle module, told apart by its type.
package com.tibco.bw.thor.management.model.node;

import java.util.Collection;

public class BundleModule extends BWModule
{
    private final String type;

    public BundleModule(String name, String version, long bundleId, String bundleState, Collection<String> problems, String type)
    {
        super(name, version, bundleId, bundleState, problems);
        this.type = type;
    }

    public String getType()
    {
        return type;
    }
}
