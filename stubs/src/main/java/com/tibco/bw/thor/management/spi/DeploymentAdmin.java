// Stand-in for the host's management spi: the node's deployment admin, told when the node cannot be managed.
package com.tibco.bw.thor.management.spi;

public interface DeploymentAdmin
{
    void startFailed(String reason);
}
