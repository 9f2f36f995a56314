package com.app.apollo;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import clinic.ClinicServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;

/** Runs the clinic's stand-in server of stubs/ on a free port and points the app at it. */
public class StandIn extends ExternalResource {
	public Path received;
	private HttpServer server;
	private ServerSocket tlsServer;

	@Override
	protected void before() throws Exception {
		received = Files.createTempFile("received", ".txt");
		server = ClinicServer.start(0, Paths.get("stubs/data"), received);
		tlsServer = ClinicServer.startTls(0, Paths.get("stubs/data"), received,
				Paths.get("stubs/server/clinic.p12"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(tlsServer.getLocalPort()));
		// The app trusts the stand-in's certificate as a device trusts the clinic's.
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(KeyStore.getInstance(Paths.get("stubs/server/clinic.p12").toFile(),
				ClinicServer.KEY_PASSWORD.toCharArray()));
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	/** Stops the server; the app's requests then find nothing at those ports. */
	@Override
	public void after() {
		server.stop(0);
		try {
			tlsServer.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Lets the queued AsyncTasks run to the end, and the main looper take their results. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
