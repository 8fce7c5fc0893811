// Stand-in for the engine runtime's API: one deployed library, as its admin.
package com.tibco.bw.thor.runtime.api;

import com.tibco.bw.thor.management.model.node.Library;

public interface LibraryAdmin
{
    Library toDTO();

    com.tibco.bw.thor.runtime.model.Library getInternalModel();
}
