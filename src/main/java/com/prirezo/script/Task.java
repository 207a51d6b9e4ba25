/*
 * Base unit of work that runs on a thread-queue server. initializeThreadState must run before
 * getScript or getDatabaseConnection, which delegate to the manager and to the server's per-thread
 * connection. TaskManager calls perform and then, only if outputEnabled was set, queues output on
 * its single output server.
 */
package com.prirezo.script;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class Task
{
	private TaskManager		taskManager					= null;
	private ThreadQueueServer	threadQueueServer			= null;
	private boolean 		outputEnabled				= false;

	final void initializeThreadState(TaskManager taskManager, ThreadQueueServer threadQueueServer)
	{
		this.taskManager = taskManager;
		this.threadQueueServer = threadQueueServer;
	}

	public void setOutputEnabled(boolean outputEnabled)
	{
		this.outputEnabled = outputEnabled;
	}

	public boolean getOutputEnabled()
	{
		return outputEnabled;
	}

	public Script getScript()
	{
		return taskManager.getScript();
	}

	public Connection getDatabaseConnection()
			throws SQLException
	{
		return threadQueueServer.getDatabaseConnection();
	}

	public abstract void perform()
			throws Exception;

	public void output()
			throws Exception
	{
	}
}
