/*
 * Base class for queued work whose process method runs on a server thread; requests with equal
 * non-null concurrencyMatchValue go to one server.
 */
package com.prirezo.script;

public abstract class ThreadQueueRequest
{
	String concurrencyMatchValue = null;

	public void setConcurrencyMatchValue(String concurrencyMatchValue)
	{
		// Empty text is stored as null, so it never matches another request.
		if (concurrencyMatchValue == null || concurrencyMatchValue.isEmpty())
		{
			this.concurrencyMatchValue = null;
		}
		else
		{
			this.concurrencyMatchValue = concurrencyMatchValue;
		}
	}

	public String getConcurrencyMatchValue()
	{
		return concurrencyMatchValue;
	}
	
	public abstract void process(ThreadQueueServer server);
}
