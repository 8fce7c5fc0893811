// Stand-in for the engine runtime's API: an application's properties, by module name ("" for the application level).
package com.tibco.bw.thor.frwk.api;

import java.util.Collection;
import java.util.Map;

public interface ApplicationProperties
{
    Collection<String> getModuleNames();

    Map<String, Property> getProperties(String moduleName);
}
