// Stand-in for the engine runtime's API: the configuration PIDs of one module.
package com.tibco.bw.thor.runtime.api;

import java.util.ArrayList;

public class PIDList extends ArrayList<String>
{
    private static final long serialVersionUID = 1L;
}
