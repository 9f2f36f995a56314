package com.app.apollo;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import clinic.ClinicServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

/** Runs the clinic's stand-in server of stubs/ on a free port and points the app at it. */
public class StandIn extends ExternalResource {
	public Path received;
	private HttpServer server;

	@Override
	protected void before() throws IOException {
		received = Files.createTempFile("received", ".txt");
		server = ClinicServer.start(0, Paths.get("stubs/data"), received);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	/** Stops the server; the app's requests then find nothing at that port. */
	@Override
	public void after() {
		server.stop(0);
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
