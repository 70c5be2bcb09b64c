package com.bridevex.stubserver;

/** Installs every family of endpoints on a server. */
class Routes {

	static void install(StubServer server) {
	}
}
