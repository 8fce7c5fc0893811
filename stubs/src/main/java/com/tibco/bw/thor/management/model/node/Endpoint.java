// Stand-in for the host's management model: an endpoint an application exposes.
package com.tibco.bw.thor.management.model.node;

import java.util.Map;

public class Endpoint
{
    private final String name;
    private final String type;
    private final String url;
    private final Map<String, String> properties;

    public Endpoint(String name, String type, String url, Map<String, String> properties)
    {
        this.name = name;
        this.type = type;
        this.url = url;
        this.properties = properties;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getUrl()
    {
        return url;
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }
}
