package com.fenmedor.ss.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Properties;

import kms.KMSServer;

/**
 * Starts the KMS stand-in in-process, with the settings that ship in stubs/kms, on a given port, and
 * has this JVM trust its certificate.
 */
final class StandIn {

	static Properties settings() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("stubs/kms/kms.properties")) {
			settings.load(in);
		}
		return settings;
	}

	static HttpServer start(int port) throws Exception {
		Properties settings = settings();
		settings.setProperty("port", Integer.toString(port));
		System.setProperty("javax.net.ssl.trustStore", settings.getProperty("keystore"));
		System.setProperty("javax.net.ssl.trustStorePassword", settings.getProperty("keystore.password"));
		return KMSServer.start(settings);
	}

	static String url(int port) {
		return "https://localhost:" + port + "/KMSServlet/KMS";
	}

	/** A port where nothing listens. */
	static int deadPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
