// Stand-in for the OSGi JNDI provider's initial context factory: every context it makes works on one
// in-memory name-to-object store (bind, rebind, unbind, lookup); other naming operations are not supported.
package org.osgi.impl.provider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class CTInitialContextFactory implements InitialContextFactory
{
    private static final Map<String, Object> STORE = new ConcurrentHashMap<String, Object>();

    public Context getInitialContext(final Hashtable<?, ?> environment)
    {
        InvocationHandler handler = new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception
            {
                String name = args != null && args.length > 0 ? String.valueOf(args[0]) : null;
                switch (method.getName())
                {
                    case "lookup":
                        Object value = STORE.get(name);
                        if (value == null)
                        {
                            throw new NameNotFoundException(name);
                        }
                        return value;
                    // Binding or rebinding a null object throws NullPointerException in this stub,
                    // because ConcurrentHashMap holds no null values, whereas JNDI's Context.bind
                    // and Context.rebind accept a null object.
                    case "bind":
                        if (STORE.putIfAbsent(name, args[1]) != null)
                        {
                            throw new NameAlreadyBoundException(name);
                        }
                        return null;
                    case "rebind":
                        STORE.put(name, args[1]);
                        return null;
                    case "unbind":
                        STORE.remove(name);
                        return null;
                    case "close":
                        return null;
                    case "getEnvironment":
                        return environment;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return "CTContext";
                    default:
                        throw new OperationNotSupportedException(method.getName());
                }
            }
        };
        return (Context) Proxy.newProxyInstance(CTInitialContextFactory.class.getClassLoader(), new Class<?>[] { Context.class }, handler);
    }
}
