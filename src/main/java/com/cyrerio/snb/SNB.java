package com.cyrerio.snb;

import java.util.HashMap;
import java.util.Map;

import engine.GameEngine;

// The shared message bus between the engine and the Java plug-ins: each plug-in listens on its namespace.
public class SNB
{
	private static SNB instance = null;

	/**
	 * One listener per namespace: adding one for a taken namespace replaces the listener there.
	 */
	private final Map<String, SNBListenerInterface> listeners = new HashMap<String, SNBListenerInterface>();

	private SNB()
	{
	}

	public static SNB getInstance()
	{
		if (instance == null) instance = new SNB();
		return instance;
	}

	public void addListener(String sNamespace, SNBListenerInterface listener)
	{
		listeners.put(sNamespace, listener);
	}

	public void removeListener(String sNamespace)
	{
		listeners.remove(sNamespace);
	}

	// Java to the engine.
	public void sendRequest(SNBRequest request)
	{
		// Goes straight to the engine, past the listeners, whatever the namespace.
		GameEngine.receiveRequest(request);
	}

	// The engine to Java: a request for a namespace that nobody listens on is dropped.
	public void receiveRequest(SNBRequest request)
	{
		SNBListenerInterface listener = listeners.get(request.getNamespace());
		if (listener != null) listener.receiveSNBRequest(request);
	}
}
