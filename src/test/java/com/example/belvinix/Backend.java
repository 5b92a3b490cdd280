/*
 * Shared helpers for the Robolectric tests: ensureRunning starts the backend server as a separate
 * Java process once per JVM, waitUntil pumps the main looper until the app's asynchronous answers
 * have been applied, and get sends the same signed query the app sends and returns the "arclist"
 * array. Tests call ensureRunning in @Before, then use waitUntil after every action that goes to
 * the network.
 */
package com.example.belvinix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvinix.method.Md5;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test helper: starts the backend stand-in (stubs/backend) once, and waits for the app's answers. */
public final class Backend {
	private static Process process;

	/**
	 * A server already accepting connections on local port 80 is reused, so the process starts at
	 * most once however many test classes run.
	 */
	public static synchronized void ensureRunning() throws Exception {
		if (listening()) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The java binary of the running JVM runs the source file directly; inheritIO sends the
		// server's output to the test output.
		process = new ProcessBuilder(java, "stubs/backend/NewsBackend.java").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Polls for up to 30 seconds (300 × 100 ms); if the server never listens, no error is
		// raised here and the first request fails instead.
		for (int i = 0; i < 300 && !listening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper's due tasks until the condition holds (10 s at most). */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Each round first runs the main looper's due tasks so callbacks posted by network threads
		// get applied, then sleeps 50 ms so those threads can finish; 200 rounds give about 10
		// seconds before the AssertionError.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Asks the backend itself, as the app does. */
	static JSONArray get(String query) throws Exception {
		String rs = "5";
		// The sign parameter is the MD5 of rs followed by the fixed key, and rs also travels as a
		// header, so the server can check the two against each other.
		URL url = new URL("http://www.newsapp.example/plus/getappdata.php?" + query + "&sign=" + Md5.Md5(rs + "YOUR_SIGN_KEY"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("rs", rs);
		try (InputStream in = conn.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("arclist");
		}
	}
}
