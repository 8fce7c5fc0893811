/*
 * Runs the node's console commands against one node that all tests share, started once on its own
 * storage and stopped after the last test. Each test sends command lines through Node.run and
 * checks pieces of the text that comes back, where a failing command ends with its exception in
 * brackets. The code fixes no order for the tests on this shared node. Tests that stop components,
 * starters or applications start them again before they end.
 */
package com.tibco.bw.thor.runtime.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The frwk: commands typed at the console of the node with stubs/example.properties deployed.
 * OrderApp is only read; the commands that change state act on BillingApp.
 */
public class ConsoleCommandsTest
{
    private static Node node;

    @BeforeClass
    public static void start() throws Exception
    {
        node = new Node("console").start();
        // Every test relies on BillingApp being up, so startup waits up to ten seconds for its
        // Running line.
        assertTrue(node.await("Application [BillingApp:2.1.0] changed state to [Running]"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        node.stop();
    }

    private static void assertHas(String out, String... parts)
    {
        for (String part : parts)
        {
            // The message carries the whole output, so a failing check shows what the command did
            // print.
            assertTrue("missing [" + part + "] in:\n" + out, out.contains(part));
        }
    }

    @Test
    public void laListsEachApplication() throws Exception
    {
        // One snippet from each part of the la report: endpoints with their properties, modules,
        // components with their states and the components they refer to, processes, resource
        // configurations, dependencies, the last state event and problems; snippets with \n pin
        // the exact line layout.
        assertHas(node.run("la"), "Name        : OrderApp:1.0.0", "Name        : BillingApp:2.1.0", "State       : Running",
                "ConfigState : Configured", "  REST Service Endpoint /orders\n    type      : REST", "ResourcePath=/orders",
                "  OrderService\n    type      : SOAP", "(BW Application Module) OrderModule 1.0.0:",
                "(BW Shared Module) OrderShared 1.0.0:", "State                  : Resolved",
                "OrderProcessor (Started) (Active,Started) -> OrderListener, common.Log",
                "orders.Main (Public, Started) -> orders.Validate,common.Log", "orders.Validate (Private, Started) -> ",
                "Resource Configurations: See also 'lcfg' command\n      orders.jdbc", "Dependencies:\n  CommonLib:1.0.0",
                "com/tibco/bw/runtime/AppStateChangedEvent: \tRunning", "Problems               :");
    }

    @Test
    public void llListsTheLibrary() throws Exception
    {
        // The library appears under ll rather than la, and its process common.Log shows as
        // Stopped.
        assertHas(node.run("ll"), "Name        : CommonLib", "Version     : 1.0.0", "State       : RESOLVED",
                "(BW Shared Module) CommonShared 1.0.0:", "common.Log (Stopped) Public", "Problems    :");
    }

    /** Also while threads start and end, as in a busy node. */
    @Test
    public void tdDumpsThreads() throws Exception
    {
        // First a plain dump, checked for its main sections.
        assertHas(node.run("td"), "Thread Dump:\n", "Deadlocked threads:\n\tnone", "Thread Groups:", "name=system",
                "Peak Thread Count: ");
        // Keeps starting and joining short-lived threads, so the dumps below are taken while the
        // set of threads keeps changing.
        Thread churn = new Thread(() -> {
            try
            {
                while (true)
                {
                    Thread thread = new Thread(() -> {
                    });
                    thread.start();
                    thread.join();
                }
            }
            catch (InterruptedException e)
            {
            }
        });
        churn.start();
        try
        {
            // Fifty dumps in a row, each of which must still print its thread counts.
            for (int i = 0; i < 50; i++)
            {
                assertHas(node.run("td"), "Peak Thread Count: ");
            }
        }
        finally
        {
            // Interrupting ends the join inside the loop, which then exits through the caught
            // InterruptedException; the join here keeps the thread from outliving the test.
            churn.interrupt();
            churn.join();
        }
    }

    @Test
    public void lpListsEveryProcess() throws Exception
    {
        String out = node.run("lp");
        assertHas(out, "Process [orders.Main] of module [OrderModule] in [OrderApp:1.0.0]");
        // Splitting on the escaped "Process [" yields one piece more than there are matches, so
        // seven processes are expected across all applications.
        assertEquals(7, out.split("Process \\[").length - 1);
    }

    @Test
    public void lbShowsTheWiringOrSaysWhy() throws Exception
    {
        // The node's context belongs to the system bundle, so lb reports the framework's own
        // revision and wiring.
        assertHas(node.run("lb " + node.context.getBundle().getBundleId()), "Revisions:", "symbolic name: org.eclipse.osgi",
                "type:          bundle", "declared capabilities:", "Wiring (current) (in use):", "provided wires");
        // A non-numeric argument and an unknown ID each get their own message.
        assertHas(node.run("lb abc"), "Need to provide a bundle id (long)");
        assertHas(node.run("lb 9999"), "No bundle installed with ID 9999");
    }

    @Test
    public void lapListsPropertiesPerModule() throws Exception
    {
        // Properties are grouped first for the application, then per module, shared modules
        // included.
        assertHas(node.run("lap"), " Application Properties: \n    region=emea", " OrderModule: \n    maxOrders=100",
                " BillingShared: \n    locale=en");
    }

    private String detail(String component) throws Exception
    {
        return node.run("getcompdetail BillingApp " + component);
    }

    @Test
    public void componentAndStarterCommandsChangeStates() throws Exception
    {
        // Applications are given as name:version, as a name with -v version, or by name alone; all
        // three forms are used on BillingApp below.
        node.run("stopcomp BillingApp:2.1.0 InvoiceSender");
        assertHas(detail("InvoiceSender"), "name: InvoiceSender\nstate: Stopped\nstarter state: Stopped\nactivation status: Inactive");
        // The la report shows the stopped component as well.
        assertHas(node.run("la"), "InvoiceSender (Stopped) (Inactive,Stopped) -> InvoiceTimer");
        node.run("startcomp -v 2.1.0 BillingApp InvoiceSender");
        assertHas(detail("InvoiceSender"), "state: Started\nstarter state: Started\nactivation status: Active");
        // stopps and startps act on process starters, seen here in InvoiceTimer's starter state.
        node.run("stopps BillingApp");
        assertHas(detail("InvoiceTimer"), "starter state: Stopped");
        node.run("startps BillingApp");
        assertHas(detail("InvoiceTimer"), "starter state: Started");
        node.run("stopcomp BillingApp InvoiceTimer");
        // startcomps brings InvoiceTimer back although it is not named.
        node.run("startcomps BillingApp");
        assertHas(detail("InvoiceTimer"), "state: Started\nstarter state: Started");
    }

    @Test
    public void pauseAndResumeActOnStartersAndInstances() throws Exception
    {
        // After pauseapp, pi4 is already suspended, and after resumeapp it is already active, so
        // both commands reach process instances as well as starters.
        node.run("pauseapp BillingApp");
        assertHas(detail("InvoiceTimer"), "starter state: Stopped");
        assertHas(node.run("suspendpi pi4"), "Process instance with id [pi4] is already in [SUSPENDED] state.");
        node.run("resumeapp BillingApp:2.1.0");
        assertHas(detail("InvoiceTimer"), "starter state: Started");
        assertHas(node.run("resumepi pi4"), "[pi4] is already in [ACTIVE] state.");
    }

    @Test
    public void anUnknownApplicationOrVersionIsRejected() throws Exception
    {
        // A name with no version means an empty version, and each of these commands fails with the
        // same IllegalArgumentException.
        for (String command : new String[] { "pauseapp", "resumeapp", "startps", "stopps", "getcomps" })
        {
            assertHas(node.run(command + " Nope"), "[java.lang.IllegalArgumentException: Invalid application [Nope] version []]");
        }
        assertHas(node.run("startps BillingApp:9.9"), "Invalid application [BillingApp] version [9.9]");
        // The -v option wins over the version after the colon: 9.9 is reported, not 2.1.0.
        assertHas(node.run("startps -v 9.9 BillingApp:2.1.0"), "Invalid application [BillingApp] version [9.9]");
        assertHas(node.run("startcomp Nope C"), "Invalid application [Nope] version []");
        // startcomps words the same problem differently.
        assertHas(node.run("startcomps Nope"), "Invalid application and version combination");
    }

    @Test
    public void stopappAndStartapp() throws Exception
    {
        node.run("stopapp BillingApp:2.1.0");
        // Stopping is awaited through its state-change line; the application's bundle is then only
        // RESOLVED.
        assertTrue(node.await("Application [BillingApp:2.1.0] changed state to [Stopped]"));
        assertEquals(org.osgi.framework.Bundle.RESOLVED, node.context.getBundle("standin:BillingApp:2.1.0").getState());
        node.run("startapp BillingApp");
        // Checked without waiting, so the bundle must already be ACTIVE when startapp returns.
        assertEquals(org.osgi.framework.Bundle.ACTIVE, node.context.getBundle("standin:BillingApp:2.1.0").getState());
        // A second start of the running application is answered as already running.
        assertHas(node.run("startapp -v 2.1.0 BillingApp"), "Application[BillingApp:2.1.0] is already running");
        assertHas(node.run("startapp Nope"), "[java.lang.IllegalArgumentException: Invalid application [Nope] version []]");
        // stopapp answers an unknown version with a message of its own.
        assertHas(node.run("stopapp -g BillingApp:9.9"), "No such application");
    }

    @Test
    public void getcompsAndGetcompdetail() throws Exception
    {
        // The exact output: one component name per line, each ending with a newline.
        assertEquals("OrderListener\nOrderProcessor\n", node.run("getcomps OrderApp"));
        assertHas(node.run("getcompdetail OrderApp OrderListener"), "name: OrderListener\nstate: Started");
        assertHas(node.run("getcompdetail OrderApp Nope"), "[java.lang.IllegalArgumentException: Invalid component [Nope]]");
        assertHas(node.run("stopcomp OrderApp Nope"), "Invalid component [Nope]");
    }

    @Test
    public void lcfgAndDc() throws Exception
    {
        assertHas(node.run("lcfg"), " pid: orders.jdbc\n", "  url = jdbc:h2:mem:orders", " pid: billing.pdf");
        // The quotes keep the LDAP filter one argument; only the matching configuration is
        // printed.
        String one = node.run("lcfg \"(service.pid=orders.http)\"");
        assertHas(one, " pid: orders.http", "  port = 8080");
        assertFalse(one.contains("orders.jdbc"));
        // dc deletes by PID: afterwards the filter matches nothing and lcfg prints nothing, and a
        // second dc reports the PID as not found.
        node.run("dc orders.http");
        assertEquals("", node.run("lcfg \"(service.pid=orders.http)\""));
        assertHas(node.run("dc orders.http"), "orders.http not found or multiple entries");
        // Without an argument dc deletes every configuration, so lcfg then prints nothing at all.
        node.run("dc");
        assertEquals("", node.run("lcfg"));
    }

    @Test
    public void appnodeprocessinfoDescribesThisJvm() throws Exception
    {
        String out = node.run("appnodeprocessinfo");
        // The node runs in this JVM, so its process ID and maximum heap equal the test's own.
        assertHas(out, "AppNode Name:            \tBWEclipseAppNode", "System Process ID:       \t" + ProcessHandle.current().pid(),
                "Max Heap Memory(in bytes):\t" + Runtime.getRuntime().maxMemory());
        // Uptime is printed as days, then hours:minutes:seconds; this pattern only matches within
        // ten minutes of the node's start.
        assertTrue(out, out.matches("(?s).*Up Time:                 \t0d 00:0\\d:\\d\\d.*"));
    }

    @Test
    public void setloglevelAndLloggers() throws Exception
    {
        // The level is accepted in lower case and echoed in upper case.
        assertHas(node.run("setloglevel -l debug x.y"), "Log level of Logger [x.y] is set to [DEBUG]");
        java.util.logging.Logger jul = java.util.logging.Logger.getLogger("x.y");
        // JUL must pass FINE itself before the record can reach logback, where it appears as DEBUG
        // under the same logger name.
        jul.setLevel(java.util.logging.Level.ALL);
        jul.fine("fine reaches logback");
        assertTrue(node.await("DEBUG x.y - fine reaches logback"));
        // x.y is listed now because it has a level of its own; ROOT shows INFO and its console
        // appender.
        assertHas(node.run("lloggers"), "Logger Name:ROOT\n\t\tLog Level:INFO\n\t\tisAdditive:true\n\t\tAppenders:\n\t\t\tconsole",
                "Logger Name:x.y\n\t\tLog Level:DEBUG");
        // Without -l the level is cleared and the inherited INFO is reported, so x.y drops out of
        // lloggers.
        assertHas(node.run("setloglevel x.y"), "Log level of Logger [x.y] is set to [INFO]");
        assertFalse(node.run("lloggers").contains("x.y"));
        // An unknown level is rejected with the list of valid names.
        assertHas(node.run("setloglevel -l loud x.y"), "Log level [loud] is not valid. It must be one of {Trace, Debug, Info, Error, Warn}.");
    }

    @Test
    public void suspendpiAndResumepi() throws Exception
    {
        // IDs are comma-separated and each gets its own answer, so an unknown ID does not stop the
        // others.
        assertHas(node.run("suspendpi pi1,pi9"), "Process instance with id [pi1] suspended.", "Process instance with id [pi9] cannot be found.");
        assertHas(node.run("suspendpi pi1"), "Process instance with id [pi1] is already in [SUSPENDED] state.");
        assertHas(node.run("resumepi pi1,pi9"), "Process instance with id [pi1] resumed.", "[pi9] cannot be found.");
        // A refused resume carries an error code after the message.
        assertHas(node.run("resumepi pi3"), "Resume command is not a valid for process instance pi3", "PVM-MODEL-102506");
        // Lists holding no ID between the commas are rejected.
        assertHas(node.run("suspendpi ,,"), "Please enter valid process instance id/ids");
        assertHas(node.run("resumepi ,"), "Please enter valid process instance id/ids");
    }

    @Test
    public void thePromptShowsTheLastFailure() throws Exception
    {
        node.run("td");
        // The prompt is read from the last command's session: only a line break before it after a
        // success, the bracketed failure after a failed command.
        assertEquals("\n<>@BWEclipseAppNode> ", node.prompt());
        node.run("startapp Nope");
        assertEquals("\n[java.lang.IllegalArgumentException: Invalid application [Nope] version []]\n<>@BWEclipseAppNode> ", node.prompt());
    }
}
