// Stand-in for the OSGi JNDI service's activator: hands the work on to Apache Aries JNDI's core
// startup activator, whose packages are inlined in this bundle.
package org.osgi.impl.service.jndi;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{
    private final BundleActivator aries = new org.apache.aries.jndi.startup.Activator();

    public void start(BundleContext context) throws Exception
    {
        aries.start(context);
    }

    public void stop(BundleContext context) throws Exception
    {
        aries.stop(context);
    }
}
