package info.guardianproject.netcipher.client;

import java.util.Collections;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Test helper. NetCipher sets SNI by calling a public setHostname on the TLS socket's class by
 * reflection, as a device's platform sockets have; Robolectric's Conscrypt sockets are
 * package-private classes. This socket forwards everything to one of them and sets SNI through
 * SSLParameters.
 */
public class SniSocket extends TlsOnlySocketFactory.DelegateSSLSocket {

    public SniSocket(SSLSocket socket) {
        new TlsOnlySocketFactory().super(socket);
    }

    @Override
    public TlsOnlySocketFactory.DelegateSSLSocket setHostname(String host) {
        SSLParameters parameters = delegate.getSSLParameters();
        parameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
        delegate.setSSLParameters(parameters);
        return this;
    }
}
