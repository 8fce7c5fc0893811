// Stand-in for the engine runtime's API: an engine failure, with the engine's message code in its text.
package com.tibco.bw.core.runtime.api;

public class BWEngineException extends Exception
{
    private static final long serialVersionUID = 1L;

    public BWEngineException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
