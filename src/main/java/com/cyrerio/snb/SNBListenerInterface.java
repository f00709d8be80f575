/*
 * Receives requests for the namespace it is registered under.
 */
package com.cyrerio.snb;

public interface SNBListenerInterface
{
	void receiveSNBRequest(SNBRequest request);
}
