package com.tibco.bw.thor.runtime.tools.internal;

import com.tibco.bw.thor.management.spi.DeploymentAdmin;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DeploymentAdmin registered at design time. A node that cannot be managed ends: startFailed
 * prints the reason and stops the framework.
 */
class DeploymentAdminImpl implements DeploymentAdmin
{
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private BundleContext bundleContext;

    DeploymentAdminImpl(BundleContext bundleContext)
    {
        this.bundleContext = bundleContext;
    }

    public void startFailed(String reason)
    {
        BundleContext bc = bundleContext;
        if (bc == null)
        {
            return;
        }
        System.err.println(reason);
        try
        {
            bc.getBundle(0).stop();
        }
        catch (BundleException e)
        {
            logger.error("Failed to stop the framework", e);
        }
    }

    void destroy()
    {
        bundleContext = null;
    }
}
