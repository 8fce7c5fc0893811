/*
 * Implements the OSGi LogService on top of SLF4J and, on activation, can configure Logback.
 * activate loads a Logback configuration with Joran into the shared logger context and registers
 * the configurator as an OSGi service tagged type=internal. The three shorter log overloads pass
 * null for the missing reference or throwable to the four-argument one, which picks a logger name
 * from the calling bundle.
 */
package com.tibco.bw.thor.runtime.util;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogServiceImpl
    implements LogService
{
    public void activate(BundleContext bc)
    {
        ServiceReference<JoranConfigurator> ref = bc.getServiceReference(JoranConfigurator.class);
        // Configuration runs only when this system property equals "false", ignoring case; when it
        // is unset or has any other value, activate returns at once.
        if (!"false".equalsIgnoreCase(System.getProperty("bw.engine.appnode.running.in.eclipse")))
        {
            return;
        }
        // Loading runs only when no JoranConfigurator service is registered, and this method
        // registers one after a successful load.
        if (ref == null)
        {
            InputStream stream = null;
            try
            {
                String logconfig = bc.getProperty("logback.configurationFile");
                if (logconfig != null)
                {
                    // A configured path is read from the file system; otherwise logback.xml is
                    // looked up beside this class in its package.
                    stream = new FileInputStream(logconfig);
                }
                else
                    stream = getClass().getResource("logback.xml").openStream();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (stream != null)
            {
                LoggerContext loggerContext = (LoggerContext)LoggerFactory.getILoggerFactory();
                try
                {
                    JoranConfigurator configurator = new JoranConfigurator();
                    configurator.setContext(loggerContext);
                    // Clears the existing Logback setup so that the new file replaces it rather
                    // than adding to it.
                    loggerContext.reset();
                    configurator.doConfigure(stream);

                    Hashtable<String, String> properties = new Hashtable<>();
                    properties.put("type", "internal");

                    // Registration happens only after doConfigure succeeds, so a JoranException
                    // leaves no service behind and a later activation will try again.
                    bc.registerService(JoranConfigurator.class, configurator, properties);
                }
                catch (JoranException je)
                {
                    je.printStackTrace();
                }
                finally
                {
                    try
                    {
                        stream.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
                // Logback status messages are printed to the console only when the configuration
                // produced warnings or errors.
                StatusPrinter.printInCaseOfErrorsOrWarnings(loggerContext);
            }
        }
        else
        {
            bc.ungetService(ref);
        }
    }

    public void log(int level, String msg)
    {
        log(null, level, msg, null);
    }

    public void log(int level, String msg, Throwable throwable)
    {
        log(null, level, msg, throwable);
    }

    public void log(ServiceReference sr, int level, String msg)
    {
        log(sr, level, msg, null);
    }

    public void log(ServiceReference sr, int level, String msg, Throwable throwable)
    {
        String loggerName = getLoggerName(sr);
        Logger log = LoggerFactory.getLogger(loggerName);
        // Only the OSGi levels LOG_ERROR, LOG_WARNING, LOG_INFO and LOG_DEBUG are logged. Any
        // other level value is dropped.
        if (isLevelEnabled(log, level))
            switch (level)
            {
                case LOG_ERROR:
                    log.error(msg, throwable);
                    break;
                case LOG_WARNING:
                    log.warn(msg, throwable);
                    break;
                case LOG_INFO:
                    log.info(msg, throwable);
                    break;
                case LOG_DEBUG:
                    log.debug(msg, throwable);
                    break;
            }
    }

    /**
     * Checks the same SLF4J level that the switch in log will use, so a disabled level makes no
     * logging call.
     */
    private boolean isLevelEnabled(Logger log, int level)
    {
        switch (level)
        {
            case LOG_ERROR:
                return log.isErrorEnabled();
            case LOG_WARNING:
                return log.isWarnEnabled();
            case LOG_INFO:
                return log.isInfoEnabled();
            case LOG_DEBUG:
                return log.isDebugEnabled();
        }
        return false;
    }

    private String getLoggerName(ServiceReference sr)
    {
        if (sr != null)
        {
            // An entry from a bundle goes to a logger such as "my.bundle_1.0.0", which joins the
            // symbolic name and the version with an underscore.
            return sr.getBundle().getSymbolicName() + "_" + sr.getBundle().getVersion();
        }
        return "com.tibco.bw.osgi.LogService";
    }
}
