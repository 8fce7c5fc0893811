// Stand-in for the engine runtime's API: one deployed application, as its admin.
package com.tibco.bw.thor.runtime.api;

import com.tibco.bw.thor.management.model.node.Application;

public interface ApplicationAdmin
{
    String getName();

    Application toDTO();

    com.tibco.bw.thor.runtime.model.Application getInternalModel();

    void start() throws Exception;

    void stop() throws Exception;
}
