package com.tibco.bw.thor.runtime.tools;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The frwk: commands typed at the console of the node with the shipped example deployed. */
public class ConsoleCommandsTest
{
    private static Node node;

    @BeforeClass
    public static void start() throws Exception
    {
        node = new Node("console").start();
        assertTrue(node.await("Application [BillingApp:2.1.0] changed state to [Running]"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        node.stop();
    }

    @Test
    public void la() throws Exception
    {
        String out = node.run("la");
        System.out.println(out);
        assertTrue(out.contains("Name        : OrderApp:1.0.0"));
    }
}
