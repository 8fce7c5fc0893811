// Stand-in engine host (see README): one deployed library.
package standin.host;

import com.tibco.bw.thor.management.model.node.Library;
import com.tibco.bw.thor.management.model.node.LibraryRuntimeState;
import com.tibco.bw.thor.runtime.api.LibraryAdmin;

import java.util.Collections;

import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Installs its bundle, asks the framework to resolve it, then posts a Deployed library event.
 */
class Lib extends Deployable implements LibraryAdmin, com.tibco.bw.thor.runtime.model.Library
{
    Lib(Host host, String name)
    {
        super(host, name);
    }

    void deploy() throws Exception
    {
        install();
        host.context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(Collections.singleton(bundle));
        postState("com/tibco/bw/runtime/LibStateChangedEvent", new LibraryRuntimeState(name, version, "Deployed"));
    }

    public Library toDTO()
    {
        return new Library(name, version, bundleState(), modules(), host.list(name + ".problems"));
    }

    public com.tibco.bw.thor.runtime.model.Library getInternalModel()
    {
        return this;
    }
}
