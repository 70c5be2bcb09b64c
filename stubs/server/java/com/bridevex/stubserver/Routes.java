package com.bridevex.stubserver;

/** Installs every family of endpoints on a server. */
class Routes {

	static void install(StubServer server) {
		new Gateway(server).register(server);
		server.route("/msp/TerminalGate", new XmlGateway(server));
		new SharedLocations().register(server);
		new FamilyNumbers(server).register(server);
		server.route("/fpp/", new Positioning());
		server.route("/gisability/GISability", new GisAbility());
		new Files().register(server);
		new Accounts(server.store).register(server);
		new Access(server.store, server.route(Accounts.class)).register(server);
		new Messages(server.store, server.route(Files.class)).register(server);
	}
}
