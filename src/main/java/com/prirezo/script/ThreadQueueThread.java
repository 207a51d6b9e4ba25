/*
 * A thread that passes its server to the owning queue's serverProcess loop and returns after that
 * loop stops.
 */
package com.prirezo.script;

final class ThreadQueueThread extends Thread
{
	private ThreadQueueServer server = null;

	ThreadQueueThread(ThreadQueueServer server, String name)
	{
		super(name);

		this.server = server;
	}

	@Override
	public void run()
	{
		server.threadQueue.serverProcess(server);
	}
}
