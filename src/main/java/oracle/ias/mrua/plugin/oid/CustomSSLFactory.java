package oracle.ias.mrua.plugin.oid;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * SSL socket factory for the LDAP connections to OID, named by class in the JNDI environment
 * (java.naming.ldap.factory.socket). The directory server presents its own certificate, which
 * is in no trust store and need not name the host, so its sockets accept the server's
 * certificate as it is. The trust manager is an X509ExtendedTrustManager so that JNDI does not
 * add a host name check around it.
 */
public class CustomSSLFactory extends SSLSocketFactory
{
    private SSLSocketFactory m_factory;

    public CustomSSLFactory ()
    {
        TrustManager acceptServer = new X509ExtendedTrustManager ()
        {
            public void checkServerTrusted (X509Certificate[] chain, String authType) {}
            public void checkServerTrusted (X509Certificate[] chain, String authType, Socket socket) {}
            public void checkServerTrusted (X509Certificate[] chain, String authType, SSLEngine engine) {}
            public void checkClientTrusted (X509Certificate[] chain, String authType) {}
            public void checkClientTrusted (X509Certificate[] chain, String authType, Socket socket) {}
            public void checkClientTrusted (X509Certificate[] chain, String authType, SSLEngine engine) {}
            public X509Certificate[] getAcceptedIssuers () { return new X509Certificate[0]; }
        };
        try
        {
            SSLContext ctx = SSLContext.getInstance ("TLS");
            ctx.init (null, new TrustManager[] { acceptServer }, null);
            m_factory = ctx.getSocketFactory ();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException ("OID: cannot initialize SSL - " + e, e);
        }
    }

    // Called by JNDI to get the factory
    public static SocketFactory getDefault ()
    {
        return new CustomSSLFactory ();
    }

    public String[] getDefaultCipherSuites ()
    {
        return m_factory.getDefaultCipherSuites ();
    }

    public String[] getSupportedCipherSuites ()
    {
        return m_factory.getSupportedCipherSuites ();
    }

    public Socket createSocket (Socket s, String host, int port, boolean autoClose) throws IOException
    {
        return m_factory.createSocket (s, host, port, autoClose);
    }

    public Socket createSocket (String host, int port) throws IOException, UnknownHostException
    {
        return m_factory.createSocket (host, port);
    }

    public Socket createSocket (String host, int port, InetAddress localHost, int localPort)
        throws IOException, UnknownHostException
    {
        return m_factory.createSocket (host, port, localHost, localPort);
    }

    public Socket createSocket (InetAddress host, int port) throws IOException
    {
        return m_factory.createSocket (host, port);
    }

    public Socket createSocket (InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException
    {
        return m_factory.createSocket (address, port, localAddress, localPort);
    }
}
