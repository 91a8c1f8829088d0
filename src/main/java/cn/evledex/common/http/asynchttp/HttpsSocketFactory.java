/*
 * Wraps the platform's default TLS socket factory for the HTTP client's connection manager.
 * createSocket makes an unconnected socket, and connectSocket binds and connects it under the
 * client's timeouts. The layered createSocket puts TLS over a connection that is already open.
 * Each socket passes through checkHost before it is returned.
 */
package cn.evledex.common.http.asynchttp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https socket factory of the scheme registry: the platform's default TLS socket factory,
 * with the host name checked against the server's certificate as https requires.
 */
final class HttpsSocketFactory implements LayeredSocketFactory {

	@Override
	public Socket createSocket() throws IOException {
		return checkHost(HttpsURLConnection.getDefaultSSLSocketFactory().createSocket());
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return checkHost(HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, host, port, autoClose));
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		Socket socket = sock != null ? sock : createSocket();
		// Binds only when a local address or port is asked for: a negative port becomes 0, meaning
		// any free port, and a null address means the wildcard.
		if (localAddress != null || localPort > 0) {
			socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		// A connect timeout of 0 in params means waiting without limit, as with Socket.connect.
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return socket;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return true;
	}

	private static Socket checkHost(Socket socket) {
		SSLSocket sslSocket = (SSLSocket) socket;
		SSLParameters parameters = sslSocket.getSSLParameters();
		// Set on the socket's own parameters, which take effect at its handshake.
		parameters.setEndpointIdentificationAlgorithm("HTTPS");
		sslSocket.setSSLParameters(parameters);
		return sslSocket;
	}
}
