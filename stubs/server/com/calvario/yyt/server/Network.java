// The network setting of the start and the tests: every http and https URL the app opens, whatever
// host it names, goes as plain http to the server stand-in on 127.0.0.1 (same path and query).
package com.calvario.yyt.server;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class Network {
    /** The port of the live server stand-in; read on every request. */
    public static final String PORT_PROPERTY = "yyt.stub.port";

    /**
     * Points the setting at the given port and installs the stream handler factory if no one has
     * yet. The factory can be set once per JVM; Robolectric may load this class in more than one
     * class loader, so the factory reads the port from a System property each time.
     */
    static synchronized void install(int port) {
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        if (System.getProperty(PORT_PROPERTY + ".installed") != null) {
            return;
        }
        try {
            // made before the factory is set, so it keeps the JDK's own http handler
            final URL plainHttp = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> {
                if (!"http".equals(protocol) && !"https".equals(protocol)) {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        return openConnection(u, Proxy.NO_PROXY);
                    }

                    @Override
                    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                        return toStub(plainHttp, u).openConnection(Proxy.NO_PROXY);
                    }

                    @Override
                    protected int getDefaultPort() {
                        return "https".equals(protocol) ? 443 : 80;
                    }
                };
            });
        } catch (Error | MalformedURLException e) {
            // already set in this JVM (by another class loader's copy of this class)
        }
        System.setProperty(PORT_PROPERTY + ".installed", "true");
    }

    private static URL toStub(URL plainHttp, URL u) throws MalformedURLException {
        String port = System.getProperty(PORT_PROPERTY);
        String file = u.getFile().isEmpty() ? "/" : u.getFile();
        return new URL(plainHttp, "http://127.0.0.1:" + port + file);
    }
}
