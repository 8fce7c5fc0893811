/*
 * Runs a node inside the test JVM through Equinox's EclipseStarter, on a storage directory named
 * after the node that is kept across stop and start of the same instance but wiped when a new
 * instance is made. start writes config.ini there from the shipped file plus extra settings, swaps
 * System.out and System.err for streams that also copy into a buffer, and launches; stop shuts
 * down and restores the streams and system properties. Tests read the buffer through printed and
 * await, and send console commands through run, which reaches Gogo's CommandProcessor by
 * reflection. start and stop must alternate, since the streams, the properties and
 * EclipseStarter's framework are JVM-wide.
 */
package com.tibco.bw.thor.runtime.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Starts the node of node/config.ini in this JVM, as the README's start command does, on storage of
 * its own; collects what the node prints and runs commands through Gogo's CommandProcessor.
 */
public class Node
{
    /**
     * The JVM's streams from before any node, restored by stop and written through by each Tee.
     */
    private static final PrintStream OUT = System.out;
    private static final PrintStream ERR = System.err;

    private final File dir;
    /**
     * A StringBuffer, since the node writes from many threads while the test reads.
     */
    private final StringBuffer printed = new StringBuffer();
    private Properties systemProperties;
    private Object session;
    public BundleContext context;

    public Node(String name) throws IOException
    {
        dir = new File("target/test-nodes/" + name);
        if (dir.exists())
        {
            // Deepest paths come first, so each directory is empty by the time it is deleted.
            Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        dir.mkdirs();
    }

    /** Starts the node with these config.ini settings added (key=value). */
    public Node start(String... settings) throws Exception
    {
        // Later keys win when config.ini is read as properties, so settings appended after the
        // shipped file override it, e.g. the HTTP port.
        StringBuilder config = new StringBuilder(new String(Files.readAllBytes(Paths.get("node/config.ini")), "UTF-8"));
        // With no interactive shell nothing reads System.in; a fresh free port keeps the HTTP
        // service from clashing with other sockets.
        config.append("\ngosh.args=--nointeractive\nosgi.syspath=").append(new File("target/node").getAbsolutePath());
        config.append("\norg.osgi.service.http.port=").append(freePort());
        for (String setting : settings)
        {
            config.append('\n').append(setting);
        }
        Files.write(new File(dir, "config.ini").toPath(), config.toString().getBytes("UTF-8"));
        // A copy, so stop can undo properties the node sets, such as bw.domain.
        systemProperties = (Properties) System.getProperties().clone();
        printed.setLength(0);
        System.setOut(new PrintStream(new Tee(OUT), true));
        System.setErr(new PrintStream(new Tee(ERR), true));
        // Returns the system bundle's context.
        context = EclipseStarter.startup(new String[] { "-configuration", dir.getAbsolutePath() }, null);
        session = null;
        return this;
    }

    public void stop() throws Exception
    {
        // The framework is taken before shutdown, while the context can still be used.
        Framework framework = (Framework) context.getBundle(0);
        EclipseStarter.shutdown();
        // Waits up to ten seconds for the framework to stop before the streams and properties are
        // restored.
        framework.waitForStop(10000);
        System.setOut(OUT);
        System.setErr(ERR);
        System.setProperties(systemProperties);
    }

    public static int freePort() throws IOException
    {
        // Port 0 lets the system pick one; the socket closes again, so the port is free for the
        // next bind.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    /** Everything the node printed since it last started. */
    public String printed()
    {
        return printed.toString();
    }

    /** Waits up to ten seconds for the node to print the text. */
    public boolean await(String text) throws InterruptedException
    {
        for (int i = 0; i < 100 && !printed().contains(text); i++)
        {
            Thread.sleep(100);
        }
        return printed().contains(text);
    }

    /** Runs a console command; its output, then the failure in brackets if it failed. */
    public String run(String command) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(out, true);
        Object processor = service("org.apache.felix.service.command.CommandProcessor", null);
        // A new session per command, with output and errors going to a buffer of its own; it is
        // kept so that prompt can read it.
        Object session = call(processor, "createSession", System.in, ps, ps);
        this.session = session;
        String failure = "";
        try
        {
            call(session, "execute", command);
        }
        catch (InvocationTargetException e)
        {
            // Reflection wraps the failure; the cause's text goes in brackets, e.g.
            // [java.lang.IllegalArgumentException: Invalid application [Nope] version []].
            failure = "[" + e.getCause() + "]";
        }
        return out.toString("UTF-8") + failure;
    }

    /** The prompt that the last command left. */
    public Object prompt() throws Exception
    {
        return call(session, "get", "prompt");
    }

    public Object service(String clazz, String filter) throws Exception
    {
        ServiceReference<?>[] refs = context.getAllServiceReferences(clazz, filter);
        // Only the first match is used; null when nothing is registered.
        return refs == null ? null : context.getService(refs[0]);
    }

    /** Calls the public method of that name that takes that many arguments. */
    public static Object call(Object target, String method, Object... args) throws Exception
    {
        for (Method m : target.getClass().getMethods())
        {
            if (m.getName().equals(method) && m.getParameterCount() == args.length)
            {
                // Public methods of non-public implementation classes need this to be called
                // reflectively.
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    private class Tee extends OutputStream
    {
        private final OutputStream other;

        Tee(OutputStream other)
        {
            this.other = other;
        }

        @Override
        public void write(int b) throws IOException
        {
            printed.append((char) b);
            other.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            printed.append(new String(b, off, len, "UTF-8"));
            other.write(b, off, len);
        }
    }
}
