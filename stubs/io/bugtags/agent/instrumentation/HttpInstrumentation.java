// Stand-in for the Bugtags SDK's network instrumentation (not the real SDK, which no registry serves).
// Nothing is monitored here: openConnection returns the connection it is given, unchanged.
package io.bugtags.agent.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
