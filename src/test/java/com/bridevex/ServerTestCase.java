/*
 * StubServer.start(0) runs once before any test of the class and stop() after all of them, so the
 * subclasses' tests share one server and its stored state; a test that changes the property must
 * put server.address() back itself.
 */
package com.bridevex;

import com.bridevex.framework.utils.ServerAddress;
import com.bridevex.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Starts a fresh replacement server for a test class and points the app's setting at it. */
public abstract class ServerTestCase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty(ServerAddress.PROPERTY, server.address());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty(ServerAddress.PROPERTY);
	}
}
