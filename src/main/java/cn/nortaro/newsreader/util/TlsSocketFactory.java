package cn.nortaro.newsreader.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * https sockets from the platform's TLS with host name checks. It stands in for the client's own
 * SSLConnectionSocketFactory, whose hostname-verifier constants clash with the older
 * org.apache.http.conn.ssl classes that Android itself ships.
 */
class TlsSocketFactory implements LayeredConnectionSocketFactory {

	@Override
	public Socket createSocket(HttpContext context) {
		return new Socket();
	}

	@Override
	public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
			InetSocketAddress localAddress, HttpContext context) throws IOException {
		Socket plain = socket != null ? socket : createSocket(context);
		if (localAddress != null) {
			plain.bind(localAddress);
		}
		plain.connect(remoteAddress, connectTimeout);
		return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
			throws IOException {
		SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target,
				port, true);
		SSLParameters params = ssl.getSSLParameters();
		params.setEndpointIdentificationAlgorithm("HTTPS");
		ssl.setSSLParameters(params);
		ssl.startHandshake();
		return ssl;
	}
}
