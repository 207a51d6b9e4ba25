package com.prirezo.script;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A pool of server threads fed by enqueue. Requests with equal concurrency match values go to one
 * server in order, so they never run at the same time. Shared state is guarded by this queue's
 * monitor, and each server's monitor is used only for the wait and notify handoff.
 */
public final class ThreadQueue
{
	private Script						script						= null;
	private ThreadQueueServer					serverFactory				= null;
	private String						serverThreadNamePrefix		= "Server";
	private int							serverThreadNameSuffix		= 0;
	private LinkedList<ThreadQueueServer>	serverList					= new LinkedList<ThreadQueueServer>();
	private LinkedList<ThreadQueueRequest>	requestList					= new LinkedList<ThreadQueueRequest>();
	private int							queueLengthLimit			= 0;
	private int							queueLengthResumeThreshold	= 0;

	public ThreadQueue()
	{
	}

	public ThreadQueue(Script script)
	{
		this.script = script;
	}

	public Script getScript()
	{
		return script;
	}

	public void setServerFactory(ThreadQueueServer serverFactory)
	{
		synchronized (this)
		{
			this.serverFactory = serverFactory;
		}
	}

	public void setServerThreadNamePrefix(String prefix)
	{
		synchronized (this)
		{
			serverThreadNamePrefix = (prefix != null) ? prefix : "Server";
		}
	}

	public void startServers()
	{
		int serverCount = 1;
		if (script != null)
		{
			serverCount = script.getDefaultThreadQueueServerCount();
		}
		if (serverCount < 1)
		{
			serverCount = 1;
		}

		startOrChangeServers(serverCount);
	}

	public void startSingleServer()
	{
		int serverCount = 1;
		if (script != null)
		{
			serverCount = script.getDefaultThreadQueueServerCount();
		}
		if (serverCount < 1)
		{
			serverCount = 1;
		}

		// The limit comes from the default count, not from the single server. For example, 4
		// default servers give limit 8 and resume threshold 7.
		int queueLengthLimit = serverCount * 2;

		// This sets the limit to 2, so the override must follow it.
		startOrChangeServers(1);

		setQueueLengthLimitAndResumeThreshold(queueLengthLimit, queueLengthLimit - 1);
	}

	/**
	 * Shrinks first, outside the lock because it joins threads, then adds servers up to
	 * serverCount. For example, 3 servers give limit 6 and threshold 5. A count of 0 or less stops
	 * everything.
	 */
	public void startOrChangeServers(int serverCount)
	{
		/*
		 * Reduce the number of servers before creating any that are needed.
		 */

		if (serverCount <= 0)
		{
			serverCount = 0;
			stopServers();
		}
		else
		{
			reduceServers(serverCount);
		}

		/*
		 * Start servers.
		 */

		synchronized (this)
		{
			/*
			 * Start the servers and set the queue length limits. Increasing
			 * the number of servers also increases the queue length limit.
			 */

			int activeServerCount = 0;
			for (ThreadQueueServer server : serverList)
			{
				if (!server.resignedFlag)
				{
					activeServerCount++;
				}
			}

			if (activeServerCount <= serverCount)
			{
				queueLengthLimit = serverCount * 2;
				queueLengthResumeThreshold = (queueLengthLimit == 0) ? 0 : queueLengthLimit - 1;
			}

			while (activeServerCount++ < serverCount)
			{
				ThreadQueueServer server;

				if (serverFactory == null)
				{
					server = new ThreadQueueServer();
				}
				else
				{
					server = serverFactory.newInstance();
				}

				// The thread starts while this lock is held. serverProcess first synchronizes on
				// the queue, so the server is registered before it runs.
				server.threadQueue = this;

				String threadName = serverThreadNamePrefix + "_" + serverThreadNameSuffix++;

				server.thread = new ThreadQueueThread(server, threadName);

				serverList.add(server);

				server.thread.start();
			}
		}
	}

	public void setQueueLengthLimitAndResumeThreshold(int queueLengthLimit, int queueLengthResumeThreshold)
	{
		if (queueLengthLimit < 0)
		{
			queueLengthLimit = 0;
		}

		// Keeps the threshold in 0..limit-1. A limit of 0 or 1 forces 0. For example (5, 9)
		// becomes (5, 4).
		if (queueLengthResumeThreshold <= 0 || queueLengthLimit <= 1)
		{
			queueLengthResumeThreshold = 0;
		}
		else
		{
			if (queueLengthResumeThreshold >= queueLengthLimit)
			{
				queueLengthResumeThreshold = queueLengthLimit - 1;
			}
		}

		synchronized (this)
		{
			this.queueLengthLimit = queueLengthLimit;
			this.queueLengthResumeThreshold = queueLengthResumeThreshold;
		}
	}

	public int getQueueLengthLimit()
	{
		int queueLengthLimit;
		synchronized (this)
		{
			queueLengthLimit = this.queueLengthLimit;
		}
		return queueLengthLimit;
	}

	public int getQueueLengthResumeThreshold()
	{
		int queueLengthResumeThreshold;
		synchronized (this)
		{
			queueLengthResumeThreshold = this.queueLengthResumeThreshold;
		}
		return queueLengthResumeThreshold;
	}

	public int getAvailableServerCount()
	{
		int serverCount = 0;
		synchronized (this)
		{
			for (ThreadQueueServer server : serverList)
			{
				if (!server.resignedFlag)
				{
					serverCount++;
				}
			}
		}

		return serverCount;
	}

	/**
	 * True when a busy server or a queued request already carries the same match value. A null
	 * request or value gives false.
	 */
	public boolean findConcurrencyMatch(ThreadQueueRequest request)
	{
		boolean foundFlag = false;

		if (request != null && request.concurrencyMatchValue != null)
		{
			synchronized (this)
			{
				/*
				 * Look for a matching busy server.
				 */

				Iterator<ThreadQueueServer> serverIterator = serverList.iterator();
				while (!foundFlag && serverIterator.hasNext())
				{
					ThreadQueueServer server = serverIterator.next();

					if (server.busyFlag && server.concurrencyMatchValue != null && server.concurrencyMatchValue.equals(request.concurrencyMatchValue))
					{
						foundFlag = true;
					}
				}

				/*
				 * If no match was found yet, search in the request queue.
				 */

				if (!foundFlag)
				{
					Iterator<ThreadQueueRequest> requestIterator = requestList.iterator();
					while (!foundFlag && requestIterator.hasNext())
					{
						ThreadQueueRequest checkRequest = requestIterator.next();

						if (checkRequest.concurrencyMatchValue != null && checkRequest.concurrencyMatchValue.equals(request.concurrencyMatchValue))
						{
							foundFlag = true;
						}
					}
				}
			}
		}

		return foundFlag;
	}

	/**
	 * Blocks until the request is placed. The order of preference is a busy server with the same
	 * match value, then an idle server, then the shared list. A full target list makes the caller
	 * wait. It throws when no server is running.
	 */
	public void enqueue(ThreadQueueRequest request)
			throws ScriptException, InterruptedException
	{
		if (request == null)
		{
			throw new ScriptException("ThreadQueue enqueue requires a request");
		}

		/*
		 * Find server to give the request to. Assign this server to be the
		 * source of the concurrency match value, and check queue length limit.
		 */

		synchronized (this)
		{
			boolean processedFlag = false;
			while (!processedFlag)
			{
				ThreadQueueServer idleServer = null;
				ThreadQueueServer bestServer = null;
				boolean activeFlag = false;
				boolean checkedFlag = false;

				Iterator<ThreadQueueServer> iterator = serverList.iterator();
				while (!checkedFlag && iterator.hasNext())
				{
					ThreadQueueServer server = iterator.next();
					if (server.stopFlag)
					{
						continue;
					}

					activeFlag = true;

					if (server.busyFlag)
					{
						// A match ends the scan. An idle server ends it only for unmatched
						// requests, since a busy match elsewhere must win to keep order.
						if (request.concurrencyMatchValue != null && server.concurrencyMatchValue != null && request.concurrencyMatchValue.equals(server.concurrencyMatchValue))
						{
							bestServer = server;
							checkedFlag = true;
						}
					}
					else if (idleServer == null && server.request == null)
					{
						idleServer = server;

						if (request.concurrencyMatchValue == null)
						{
							checkedFlag = true;
						}
					}
				}

				if (!activeFlag)
				{
					throw new ScriptException("ThreadQueue enqueue requires startOrChangeServers");
				}

				/*
				 * See if an idle server should be assigned as the bestServer,
				 * or if the request should be added to the request queue. If
				 * neither is true, the caller must wait for an opening.
				 */

				if (bestServer != null)
				{
					// The matching server has nothing queued, so this becomes its next request.
					// Clearing waitFlag under the server monitor keeps a server about to wait from
					// missing the notify.
					if (bestServer.request == null && bestServer.requestList.isEmpty())
					{
						/*
						 * The best matched server is ready to start a new
						 * request that matches this request's concurrency
						 * match value.
						 */

						bestServer.request = request;
						bestServer.busyFlag = true;
						synchronized (bestServer)
						{
							bestServer.waitFlag = false;

							bestServer.notify();

							processedFlag = true;
						}
					}
					else
					{
						/*
						 * The best matched server is busy; queue the request
						 * with it if it has space in its queue.
						 */

						if (bestServer.requestList.size() < queueLengthLimit)
						{
							// Per-server lists are bounded by the same limit as the shared list.
							bestServer.requestList.add(request);

							processedFlag = true;
						}
					}
				}
				else if (idleServer != null)
				{
					idleServer.request = request;
					idleServer.busyFlag = true;
					idleServer.concurrencyMatchValue = request.concurrencyMatchValue;

					synchronized (idleServer)
					{
						idleServer.waitFlag = false;

						idleServer.notify();

						processedFlag = true;
					}
				}
				else
				{
					if (requestList.size() < queueLengthLimit)
					{
						requestList.add(request);

						processedFlag = true;
					}
				}

				if (!processedFlag)
				{
					// Woken when a list drains to the resume threshold, a server goes idle, or a
					// server is removed.
					wait();
				}
			}
		}
	}

	/**
	 * Servers call notifyAll when they go idle, which triggers the re-scan.
	 */
	public void waitUntilComplete()
			throws InterruptedException
	{
		/*
		 * Scan serverList until no server is busy, and then exit.
		 */

		synchronized (this)
		{
			boolean busyFlag = true;

			while (busyFlag)
			{
				busyFlag = false;

				Iterator<ThreadQueueServer> iterator = serverList.iterator();

				/*
				 * Check if there is a busy server.
				 */

				while (!busyFlag && iterator.hasNext())
				{
					ThreadQueueServer server = iterator.next();

					if (server.busyFlag)
					{
						busyFlag = true;
					}
				}

				if (busyFlag)
				{
					/*
					 * There was at least one busy server, so wait for it to
					 * finish before checking again.
					 */

					wait();
				}
			}
		}
	}

	/**
	 * Stopped idle servers are skipped. A resigned server with no work drops the broadcast.
	 */
	public void broadcastToAllServers()
	{
		/*
		 * Notify all servers of the broadcast.
		 */

		synchronized (this)
		{
			for (ThreadQueueServer server : serverList)
			{
				if (server.stopFlag && !server.busyFlag)
				{
					continue;
				}

				server.busyFlag = true;
				server.broadcastFlag = true;

				synchronized (server)
				{
					server.waitFlag = false;

					server.notify();
				}
			}
		}
	}

	/**
	 * Repeats until serverList is empty. Each pass marks all servers stopping, wakes them, and
	 * joins one unclaimed server outside the lock. When all are claimed by another joiner, it
	 * waits for a removal. Servers drain their own queues before exiting.
	 */
	public void stopServers()
	{
		/*
		 * Signal each server to stop, and wait until they have all finished.
		 * This leaves the threadQueue server array empty.
		 */

		boolean processedFlag = true;
		while (processedFlag)
		{
			processedFlag = false;

			/*
			 * Find unfinished server.
			 */

			ThreadQueueServer processServer = null;

			synchronized (this)
			{
				Iterator<ThreadQueueServer> iterator = serverList.iterator();
				while (iterator.hasNext())
				{
					processedFlag = true;

					ThreadQueueServer server = iterator.next();

					server.stopFlag = true;

					synchronized (server)
					{
						server.waitFlag = false;

						server.notify();
					}

					/*
					 * The first one not marked as joined is returned.
					 */

					if (processServer == null && !server.joinedFlag)
					{
						server.joinedFlag = true;
						processServer = server;
					}
				}

				if (processServer == null && processedFlag)
				{
					try
					{
						/*
						 * Wait for a server to exit.
						 */

						wait();
					}
					catch (InterruptedException ex)
					{
					}
				}
			}

			if (processServer != null)
			{
				/*
				 * Join and remove the server from the list.
				 */

				serverJoin(processServer);

				processedFlag = true;
			}
		}
	}

	/**
	 * Stops and resigns the non-resigned servers past the first serverCount, then joins them one
	 * by one. Resigned servers take nothing from the shared list but finish their own. At least
	 * one server always remains.
	 */
	private void reduceServers(int serverCount)
	{
		if (serverCount < 1)
		{
			serverCount = 1;
		}

		/*
		 * Signal each extra server to stop, and wait until they have all
		 * finished.
		 */

		boolean processedFlag = true;
		while (processedFlag)
		{
			/*
			 * Find an extra entry that is not marked as joined.
			 */

			ThreadQueueServer processServer = null;
			int activeServerCount = 0;

			processedFlag = false;

			synchronized (this)
			{
				Iterator<ThreadQueueServer> iterator = serverList.iterator();
				while (iterator.hasNext())
				{
					ThreadQueueServer server = iterator.next();

					if (!server.resignedFlag && ++activeServerCount > serverCount)
					{
						server.stopFlag = true;
						server.resignedFlag = true;

						synchronized (server)
						{
							server.waitFlag = false;

							server.notify();
						}
					}

					/*
					 * The first resigned one not marked as joined is returned.
					 */

					if (processServer == null && server.resignedFlag && !server.joinedFlag)
					{
						server.joinedFlag = true;
						processServer = server;
					}
				}
			}

			if (processServer != null)
			{
				/*
				 * Join and remove the server from the list.
				 */

				serverJoin(processServer);

				processedFlag = true;
			}
		}
	}

	private void serverJoin(ThreadQueueServer server)
	{
		/*
		 * Join the server thread, retrying if interrupted.
		 */

		boolean needToJoin = true;
		while (needToJoin)
		{
			needToJoin = false;
			try
			{
				// Joined without the queue lock, which the exiting server needs to finish its
				// loop.
				server.thread.join();
			}
			catch (InterruptedException ex)
			{
				needToJoin = true;
			}
		}

		/*
		 * Remove entry from serverList.
		 */

		synchronized (this)
		{
			serverList.remove(server);
			// Wakes stopServers, waitUntilComplete and blocked enqueue callers.
			notifyAll();
		}
	}

	void serverProcess(ThreadQueueServer server)
	{
		/*
		 * Wait until the thread that started this server has released the
		 * queue lock.
		 */

		synchronized (this)
		{
		}

		server.serverStartup();

		/*
		 * Start processing queue.
		 */

		boolean stopFlag = false;

		while (!stopFlag)
		{
			boolean broadcastProcessFlag = false;
			ThreadQueueRequest request = null;
			boolean needToWait = false;

			synchronized (this)
			{
				/*
				 * Determine what needs to be processed.
				 */

				server.waitFlag = false;

				// The priority order is broadcast, direct request, own list, shared list, then
				// stop or go idle.
				while (!broadcastProcessFlag && request == null && !needToWait && !stopFlag)
				{
					if (server.broadcastFlag)
					{
						server.broadcastFlag = false;

						broadcastProcessFlag = true;

						if (server.resignedFlag && server.request == null && server.requestList.isEmpty())
						{
							broadcastProcessFlag = false;
						}
					}
					else if (server.request != null)
					{
						request = server.request;
						server.request = null;
					}
					else if (!server.requestList.isEmpty())
					{
						request = server.requestList.removeFirst();

						if (server.requestList.size() <= queueLengthResumeThreshold)
						{
							notifyAll();
						}
					}
					else if (!server.resignedFlag && !requestList.isEmpty())
					{
						/*
						 * Move the request to this server.
						 */

						request = requestList.removeFirst();
						// Adopting the value and pulling every equal request from the shared list
						// keeps them in order on this server. The first goes to request, the rest
						// go to its list.
						server.concurrencyMatchValue = request.concurrencyMatchValue;

						/*
						 * Move other requests with the same concurrency match
						 * value to this server.
						 */

						if (server.concurrencyMatchValue != null)
						{
							Iterator<ThreadQueueRequest> iterator = requestList.iterator();
							while (iterator.hasNext())
							{
								ThreadQueueRequest checkRequest = iterator.next();

								if (checkRequest.concurrencyMatchValue != null && checkRequest.concurrencyMatchValue.equals(server.concurrencyMatchValue))
								{
									if (server.request == null)
									{
										server.request = checkRequest;
									}
									else
									{
										server.requestList.add(checkRequest);
									}
									iterator.remove();
								}
							}
						}

						if (requestList.size() <= queueLengthResumeThreshold)
						{
							notifyAll();
						}
					}
					else
					{
						// A stop is honored only once no work remains.
						if (server.stopFlag)
						{
							stopFlag = true;
							notifyAll();
						}
						else
						{
							server.busyFlag = false;
							// waitFlag is set here, and enqueue clears it before notify. A notify
							// that arrives before server.wait() therefore makes the server skip
							// the wait instead of sleeping.
							server.waitFlag = true;
							server.concurrencyMatchValue = null;
							notifyAll();
							needToWait = true;
						}
					}
				}

				// busyFlag stays true while processing outside the lock, so matching and
				// waitUntilComplete see the work.
				server.busyFlag = broadcastProcessFlag || request != null;
			}

			if (needToWait)
			{
				synchronized (server)
				{
					if (server.waitFlag)
					{
						server.waitFlag = false;

						try
						{
							/*
							 * Wait for server notify.
							 */

							server.wait();
						}
						catch (InterruptedException ex)
						{
						}
					}
				}
			}

			if (broadcastProcessFlag)
			{
				server.processBroadcast();
			}

			if (request != null)
			{
				server.processRequest(request);
			}
		}

		server.serverShutdown();
	}
}
