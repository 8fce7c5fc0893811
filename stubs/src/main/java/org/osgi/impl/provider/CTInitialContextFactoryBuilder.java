// Stand-in for the OSGi JNDI provider's initial context factory builder: hands out CTInitialContextFactory.
package org.osgi.impl.provider;

import java.util.Hashtable;

import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;

public class CTInitialContextFactoryBuilder implements InitialContextFactoryBuilder
{
    public InitialContextFactory createInitialContextFactory(Hashtable<?, ?> environment)
    {
        return new CTInitialContextFactory();
    }
}
