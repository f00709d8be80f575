/*
 * Tests both directions of the bus. Engine requests reach only the listener registered for their
 * namespace, and stop once it is removed. Java requests reach the engine as their namespace
 * followed by the parameters' JSON.
 */
package com.cyrerio.snb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soltevel.gardenisland.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SNBTest
{
	private SNBRequest received;

	@Test
	public void engineRequestsReachTheirNamespacesListenerOnly() throws Exception
	{
		// The lambda keeps the last request it received, so the test can inspect or miss it.
		SNB.getInstance().addListener("test.listened", request -> received = request);

		// No listener is registered for this namespace, so the request is dropped.
		TestGame.engineRequest("test.unknown", "onPing");
		assertNull(received);
		TestGame.engineRequest("test.listened", "onPing", "sId", "gem");
		assertEquals("onPing", received.getStringParameter("sAction"));
		assertEquals("gem", received.getStringParameter("sId"));

		SNB.getInstance().removeListener("test.listened");
		received = null;
		TestGame.engineRequest("test.listened", "onPing");
		assertNull(received);
	}

	@Test
	public void javaRequestsReachTheEngineAsJson() throws Exception
	{
		SNBRequest request = new SNBRequest("test.out");
		request.addParameter("sAction", "onPong");
		request.addParameter("nSize", 2);
		request.addParameter("bReady", true);
		SNB.getInstance().sendRequest(request);

		// The double 2 is written as the JSON number 2.
		assertEquals("request test.out {\"sAction\":\"onPong\",\"nSize\":2,\"bReady\":true}\n", TestGame.engineLog());
	}
}
