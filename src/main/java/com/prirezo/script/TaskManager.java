package com.prirezo.script;

/**
 * Runs beforeTasks, feeds every task from nextTask to the process queue, stops both queues, then
 * runs afterTasks. Failures are passed to script.abort.
 */
public abstract class TaskManager implements Runnable
{
	Script			script								= null;
	ThreadQueue		processQueue						= null;
	ThreadQueue		outputQueue							= null;

	public TaskManager(Script script)
	{
		this.script = script;
	}

	public Script getScript()
	{
		return script;
	}

	@Override
	public final void run()
	{
		/*
		 * Perform task setup.
		 */

		try
		{
			beforeTasks();
		}
		catch (Throwable ex)
		{
			script.abort(ex);
		}

		/*
		 * Create and start process server queues. There is one process queue
		 * for processing the tasks, and one output queue to perform the output
		 * performed for the tasks.
		 */

		processQueue = new ThreadQueue(script);
		outputQueue = new ThreadQueue(script);

		try
		{
			processQueue.startServers();
			// One output server runs the outputs one at a time. Its queue limit follows the
			// default server count, so process servers can hand off output without blocking at
			// once.
			outputQueue.startSingleServer();

			/*
			 * For each task enqueue request to process queue.
			 */

			boolean done = false;
			while (!done)
			{
				/*
				 * Get next task.
				 */

				Task task = null;

				try
				{
					task = nextTask();
				}
				catch (Throwable ex)
				{
					script.abort(ex);
				}

				// A failure in nextTask also leaves task null, which ends dispatch.
				if (task == null)
				{
					done = true;
					continue;
				}

				/*
				 * Enqueue request to process queue.
				 */

				try
				{
					processQueue.enqueue(new Request(this, task));
				}
				catch (Throwable ex)
				{
					script.abort(ex);
				}
			}
		}
		finally
		{
			/*
			 * After all of the tasks have been dispatched, stop the process and
			 * output servers.
			 */

			try
			{
				// Process servers stop first because they may still enqueue output. The finally
				// still stops the output server if this throws.
				processQueue.stopServers();
			}
			finally
			{
				outputQueue.stopServers();
			}
		}

		try
		{
			afterTasks();
		}
		catch (Throwable ex)
		{
			script.abort(ex);
		}
	}

	public void beforeTasks()
			throws Exception
	{
	}

	public void afterTasks()
			throws Exception
	{
	}

	public abstract Task nextTask()
			throws Exception;

	private class Request extends ThreadQueueRequest
	{
		TaskManager	taskManager	= null;
		Task		task		= null;
		boolean		outputFlag	= false;

		public Request(TaskManager taskManager, Task task)
		{
			this.taskManager = taskManager;
			this.task = task;
		}

		@Override
		public void process(ThreadQueueServer server)
		{
			task.initializeThreadState(taskManager, server);

			// The same request is processed twice. The first pass runs perform with output
			// disabled. After perform enables output, the request is re-queued and this flag
			// routes it to output().
			if (!outputFlag)
			{
				/*
				 * Perform normal processing.
				 */

				try
				{
					task.perform();

					/*
					 * If task has output, add to the outputQueue.
					 */

					if (task.getOutputEnabled())
					{
						outputFlag = true;
						taskManager.outputQueue.enqueue(this);
					}
				}
				catch (Throwable ex)
				{
					taskManager.script.abort(ex);
				}
			}
			else
			{
				/*
				 * Perform output.
				 */

				try
				{
					task.output();
				}
				catch (Throwable ex)
				{
					taskManager.script.abort(ex);
				}
			}
		}
	}
}
