// Stand-in for the node management layer's PersistenceManager (AppNode mode): hands on to Felix's
// FilePersistenceManager in this bundle's data area.
package standin.host;

import com.tibco.bw.thor.management.spi.PersistenceManager;

import org.apache.felix.cm.file.FilePersistenceManager;
import org.osgi.framework.BundleContext;

class HostPersistenceManager extends FilePersistenceManager implements PersistenceManager
{
    HostPersistenceManager(BundleContext context)
    {
        super(context, "config");
    }
}
