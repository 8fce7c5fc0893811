// Stand-in for the engine runtime's API: one application property.
package com.tibco.bw.thor.frwk.api;

public class Property
{
    private final String name;
    private final String value;

    public Property(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return name + "=" + value;
    }
}
