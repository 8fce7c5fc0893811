package com.tibco.bw.thor.runtime.tools.internal;

import org.apache.felix.cm.file.FilePersistenceManager;
import org.osgi.framework.BundleContext;

/**
 * The design-time ConfigAdmin PersistenceManager: configurations are files in this bundle's data
 * area.
 */
class LocalPersistenceManager extends FilePersistenceManager
{
    LocalPersistenceManager(BundleContext bundleContext)
    {
        super(bundleContext, "config");
    }
}
