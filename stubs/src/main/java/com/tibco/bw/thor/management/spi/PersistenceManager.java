// Stand-in for the host's management spi: where the node's management layer stores configurations.
package com.tibco.bw.thor.management.spi;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;

public interface PersistenceManager
{
    boolean exists(String pid);

    Dictionary load(String pid) throws IOException;

    Enumeration getDictionaries() throws IOException;

    void store(String pid, Dictionary properties) throws IOException;

    void delete(String pid) throws IOException;
}
