// Stand-in engine host (see README): placeholder.
package standin.host;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class HostActivator implements BundleActivator
{
    public void start(BundleContext context)
    {
    }

    public void stop(BundleContext context)
    {
    }
}
