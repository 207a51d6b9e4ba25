/*
 * Holds the per-thread state of one ThreadQueue worker. The queue reads and changes its flags and
 * lists under the queue lock, and runs serverStartup, processBroadcast, processRequest and
 * serverShutdown on the worker thread. The database connection is opened lazily and closed at
 * shutdown.
 */
package com.prirezo.script;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;

public class ThreadQueueServer
{
	ThreadQueue						threadQueue					= null;
	Thread							thread						= null;
	boolean							busyFlag					= false;
	boolean							broadcastFlag				= false;
	boolean							waitFlag					= false;	
	boolean							stopFlag					= false;
	boolean							resignedFlag				= false;
	boolean							joinedFlag					= false;
	String							concurrencyMatchValue		= null;
	ThreadQueueRequest					request						= null;
	LinkedList<ThreadQueueRequest>		requestList					= new LinkedList<ThreadQueueRequest>();
	Connection						connection					= null;

	/**
	 * ThreadQueue calls this on its configured factory, so a subclass should override it to create
	 * its own type.
	 */
	public ThreadQueueServer newInstance()
	{
		return new ThreadQueueServer();
	}

	public void serverStartup()
	{
	}

	public void serverShutdown()
	{
		if (connection != null)
		{
			try
			{
				// A close failure is ignored, and the field is still cleared afterwards.
				connection.close();
			}
			catch (SQLException ignore)
			{
			}
			connection = null;
		}
	}

	public void processBroadcast()
	{
	}

	public void processRequest(ThreadQueueRequest request)
	{
		request.process(this);
	}

	public Script getScript()
	{
		return threadQueue.getScript();
	}

	public Connection getDatabaseConnection()
			throws SQLException
	{
		// The first call opens the connection, and later requests on this thread reuse it.
		if (connection == null)
		{
			connection = threadQueue.getScript().openDatabaseConnection();
		}

		return connection;
	}
}
