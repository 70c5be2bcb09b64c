package com.bridevex.stubserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** State that several families of endpoints share: the sessions that the logins issue. */
public class Store {

	/** session id -> msisdn of the user who holds it */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	/** Issues a new session for the user. */
	public String openSession(String msisdn) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, msisdn);
		return id;
	}

	/** The msisdn of a session, or null when the session is missing or unknown. */
	public String user(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}
}
