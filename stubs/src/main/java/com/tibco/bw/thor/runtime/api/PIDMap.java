// Stand-in for the engine runtime's API: the configuration PIDs of an application, by module name.
package com.tibco.bw.thor.runtime.api;

import java.util.HashMap;

public class PIDMap extends HashMap<String, PIDList>
{
    private static final long serialVersionUID = 1L;
}
