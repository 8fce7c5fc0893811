// Stand-in for the engine runtime's API: the applications and libraries deployed in the node.
package com.tibco.bw.thor.runtime.api;

import java.util.Collection;

public interface DeploymentAdmin
{
    Collection<ApplicationAdmin> getApplicationAdmins();

    /** Null when no application has that name and version. */
    ApplicationAdmin getApplicationAdmin(String name, String version);

    Collection<LibraryAdmin> getLibraryAdmins();
}
