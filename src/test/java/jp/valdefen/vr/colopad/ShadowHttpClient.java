package jp.valdefen.vr.colopad;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Test rig: while a test has set a port, every request goes to the stand-in server on 127.0.0.1. */
@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
public class ShadowHttpClient {

	/**
	 * Zero means requests keep their own host.
	 */
	public static int port;
	/** The thread that sent the last request. */
	public static volatile Thread caller;

	/**
	 * The client instance whose request is being handled.
	 */
	@RealObject
	private AbstractHttpClient client;

	@Implementation
	protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
		caller = Thread.currentThread();
		// The Direct reflector call runs the client's real doExecute rather than this shadow, so
		// it does not call itself again.
		return reflector(ClientReflector.class, client).doExecute(port == 0 ? target : new HttpHost("127.0.0.1", port, "http"), request, context);
	}

	@ForType(AbstractHttpClient.class)
	interface ClientReflector {
		@Direct
		CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException;
	}
}
