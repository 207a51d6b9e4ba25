package com.prirezo.script;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Provides background script functionality for KeyBridge database access.
 * <pre>
 * Command line arguments: [Arguments] [Environment Settings]
 * Arguments:
 * 	-javaClass=[className]
 * 	-javaMethod=[methodName] |
 *  	-database=[databaseName] |
 *  	-databaseHome=[directoryName] |
 *  	-jdbcDriver=[driverName] |
 *  	-jdbcURLPrefix=[jdbcPrefix] |
 *  	-userName=[userName] |
 *  	-password=[password] |
 *  	-passwordStdIn |
 *  	-userHome=[homeDirectory] |
 *  	-defaultThreadQueueServerCount=[nServers] |
 *  	-javaClassPath=[javaPath] |
 *  	-resultPathName=[javaPath] |
 *  	-terminatePathName=[termFilePath] |
 *  	-arg=[arg]
 * 
 * Environment Settings:  If passwordStdIn option is specified, then passwords may
 *     appear on standard input, where the lines should be prefixed with arguments,
 *     which are not quoted.  Example:  -password=xxx
 * </pre>
 */
public final class Script
{
	/* Static member variables */
	/** Set to true after the object is initialized */
	private static boolean		initialized = false;
	/** The only Script instance.  Script can run only once. */
	private static final Script	mainScript = new Script();



	/* Object member variables */
	/** javaClass as command line argument */
	private String				javaClass = "";
	/** javaMethod as command line argument */
	private String				javaMethod = "runScript";
	/** The name of the source database being loaded - as command line argument */
	private String				database = "";
	/** The location of the database on the server - as command line argument */
	private String				databaseHome = "";
	/** The JDBC database driver - as command line argument */
	private String				jdbcDriver = "com.ibm.db2.jcc.DB2Driver";
	/** The JDBC URL prefix for connecting to the database - as command line argument */
	private String				jdbcURLPrefix = "jdbc:db2://localhost:50000";
	/** The user name for connecting to the database - as command line argument */
	private String				userName = "";
	/** The password to connect to the database - as command line argument */
	private String				password = "";
	/** The user home directory - as command line argument */
	private String				userHome = "";
	/** The default number of servers to initiate in a queue - as command line argument */
	private int					defaultThreadQueueServerCount = 1;
	/** The javaClassPath for loading the Java code - as command line argument */
	private String				javaClassPath = "";
	/** The resultPathName for the output results - as command line argument */
	private String				resultPathName = "";
	/** The optional terminatePathName argument for graceful shutdown */
	private String				terminatePathName = "";
	/** A list of the argument strings from the command line */
	private LinkedList<String>	argumentList = new LinkedList<String>();

	/**
	 * These fields are shared with the timer thread and with script code. They are changed through
	 * methods synchronized on this instance.
	 */
	private boolean				driverInitialized = false;	// True after initialized JDBC driver class
	private LinkedList<Connection>
								connectionList = new LinkedList<Connection>();
								// List of JDBC database connections acquired from JDBC drivers
	private long				reportSequence = 0;			// Report sequence number for generating report file names
	/**
	 * Every report still in this list is closed after the script method returns and is described
	 * in the result file.
	 */
	private LinkedList<Report>	reportList = new LinkedList<Report>();			// List of reports generated


	private boolean				timerInitialized = false;	// True after the timer thread is initialized
	/**
	 * Polling interval for the terminate file, so a termination request is noticed within about 5
	 * seconds.
	 */
	private int					timerMilliseconds = 5000;	// Timer milliseconds between wake-up checks
	private Thread				timerThread = null;			// Timer thread running within JVM
	private boolean				timerShutdownFlag = false;	// Timer shutdown flag

	/**
	 * The Script main program.
	 * @param args[] The string arguments of the main program.
	 * @exception Throwable If anything goes wrong.
	 */
	public static void main(String[] args) throws Throwable
	{
		mainScript.runMain(args);
	}

	/**
	 * Script constructor that is private and only called once to create the single instance.
	 */
	private Script()
	{
	}

	/**
	 * Mark the Script object as initialized.  An exception is thrown if this method is called
	 * more than once or on an object other than the single Script instance.
	 * @throws ScriptException If the method is called more than once or on another object.
	 */
	private synchronized void initialize() throws ScriptException
	{
		// The flag is static, so a second runMain throws before any argument is parsed.
		if (initialized || this != mainScript)
		{
			throw new ScriptException("Script already running");
		}

		initialized = true;						// Object is marked as initialized
	}

	/**
	 * Initialize the JDBC driver, if necessary.  This call is a no-operation if the main Script
	 * object does not use any JDBC objects.
	 * @throws SQLException  if anything goes wrong.
	 */
	private synchronized void driverInitialize() throws SQLException
	{
		if (!this.driverInitialized)
		{
			try
			{
				// Loading the class lets a driver register itself with DriverManager. This happens
				// once per run, and a missing class is reported as SQLException.
				Class.forName(this.jdbcDriver);

				this.driverInitialized = true;
			}
			catch (ClassNotFoundException e)
			{
				throw new SQLException("JDBC driver not found", e);
			}
		}
	}

	/****************************************************************/
	/*																*/
	/* Run control logic											*/
	/*																*/
	/****************************************************************/

	/**
	 * Add database connection to list.
	 */
	private synchronized void addConnection(Connection connection)
	{
		this.connectionList.add(connection);
	}

	/**
	 * Gets the next report sequence number.
	 * @return The next sequence number.
	 */
	private synchronized long getNextReportSequence()
	{
		// Post-increment, so the first report is report_0.
		return this.reportSequence++;
	}

	/**
	 * Adds a report to the list of reports from the Script run.
	 * @param report The report to add to the list.
	 */
	private synchronized void addReport(Report report)
	{
		this.reportList.add(report);
	}

	/**
	 * Removes a report from the list of reports for the Script run.
	 * @param report The report to remove from the list.
	 */
	synchronized void abandonReport(Report report)
	{
		this.reportList.remove(report);		// Report is created but deleted
	}

	/****************************************************************/
	/*	Timer thread methods										*/
	/****************************************************************/

	/**
	 * Initialize the timer for use.
	 */
	private synchronized void timerInitialize()
	{
		if (this.timerInitialized)
		{
			// abort exits the JVM, so a second timer never gets past this check.
			this.abort(new ScriptException("Script timer already running"));
		}

		this.timerInitialized = true;
	}

	/**
	 * Shutdown the timer.
	 */
	private synchronized void timerShutdown()
	{
		// Just notify the Script timer to wake up and shutdown
		this.timerShutdownFlag = true;
		// The flag is set under the same monitor that timerWait uses, so a shutdown cannot slip
		// between its flag check and its wait.
		this.notifyAll();						// Notify thread
	}

	/**
	 * Waits for a period of time specified by the timerMilliseconds value.  This method
	 * returns early when the shutdown flag is set by the timerShutdown() method.
	 * @return True if the timer received a shutdown signal.
	 */
	private synchronized boolean timerWait()
	{
		boolean		shutdownFlag;

		// The flag is checked before waiting, so a shutdown issued earlier returns immediately. It
		// is read again afterwards because wait can also end by timeout or spuriously.
		shutdownFlag = this.timerShutdownFlag;
		if (!shutdownFlag)
		{
			try
			{
				// wait releases the monitor, which allows timerShutdown to run and wake this
				// thread.
				this.wait(this.timerMilliseconds);		// Sleep with interruption on notifyAll()
			}
			catch (Exception e)
			{
				// Ignore exception and terminate wait
			}

			shutdownFlag = this.timerShutdownFlag;
		}

		return shutdownFlag;
	}

	/****************************************************************/
	/*	Command line parsing methods								*/
	/****************************************************************/

	/**
	 * Runs the Batch application with full command line arguments that are parsed by the method.
	 * @param args[] The string arguments of the main program.
	 * @exception Throwable If anything goes wrong.
	 */

	private void runMain(String[] args) throws Throwable
	{
		this.initialize();

		boolean		readPasswordFromStdIn;
		readPasswordFromStdIn = false;

		// Parse the command line arguments
		for (int argi = 0; argi < args.length; ++argi)
		{
			String			argp = args[argi];
			// Each prefix ends in '=', so "-database=" never matches "-databaseHome=" and
			// "-javaClass=" never matches "-javaClassPath=". Each substring offset equals its
			// prefix length, for example "-javaClass=" is 11 characters. When an option repeats,
			// the last one wins; unknown arguments are ignored.
			if (argp.startsWith("-javaClass="))
			{
				this.javaClass = argp.substring(11);
			}
			else if (argp.startsWith("-javaMethod="))
			{
				this.javaMethod = argp.substring(12);
			}
			else if (argp.startsWith("-database="))
			{
				this.database = argp.substring(10);
			}
			else if (argp.startsWith("-databaseHome="))
			{
				this.databaseHome = argp.substring(14);
			}
			else if (argp.startsWith("-jdbcDriver="))
			{
				this.jdbcDriver = argp.substring(12);
			}
			else if (argp.startsWith("-jdbcURLPrefix="))
			{
				this.jdbcURLPrefix = argp.substring(15);
			}
			else if (argp.startsWith("-userName="))
			{
				this.userName = argp.substring(10);
			}
			else if (argp.startsWith("-password="))
			{
				this.password = argp.substring(10);
			}
			else if (argp.equals("-passwordStdIn"))
			{
				readPasswordFromStdIn = true;
			}
			else if (argp.startsWith("-userHome="))
			{
				this.userHome = argp.substring(10);
			}
			else if (argp.startsWith("-defaultThreadQueueServerCount="))
			{
				try
				{
					// 31 is the length of "-defaultThreadQueueServerCount=". A bad number keeps
					// the previous value, and values of zero or less become 1.
					this.defaultThreadQueueServerCount = Integer.valueOf(argp.substring(31));
				}
				catch (NumberFormatException e)
				{
					// Ignore any number format exception
				}
				if (this.defaultThreadQueueServerCount <= 0)
				{
					this.defaultThreadQueueServerCount = 1;
				}
			}
			else if (argp.startsWith("-javaClassPath="))
			{
				this.javaClassPath = argp.substring(15);
			}
			else if (argp.startsWith("-resultPathName="))
			{
				this.resultPathName = argp.substring(16);
			}
			else if (argp.startsWith("-terminatePathName="))
			{
				this.terminatePathName = argp.substring(19);
			}
			else if (argp.startsWith("-arg="))
			{
				// Just store the argument string
				this.argumentList.add(argp.substring(5));
			}
			else
			{
				// Ignore argument
			}
		}

		// If passwordStdIn is set, then read the password from standard input
		if (readPasswordFromStdIn)
		{
			BufferedReader		reader;
			reader = new BufferedReader(new InputStreamReader(System.in));
			String				line;
			// Reads standard input to end of file. The last "-password=" line wins and replaces
			// any command-line password; other lines are ignored.
			while ((line = reader.readLine()) != null)
			{
				if (line.startsWith("-password="))
				{
					this.password = line.substring(10);
				}
			}
		}

		// Open the output stream for the results
		BufferedOutputStream	outputStream = null;
		try
		{
			// The result file is opened before any script code runs, so an unusable result path
			// fails the run first.
			outputStream = new BufferedOutputStream(new FileOutputStream(this.resultPathName));

			// Lookup the Java class of the script
			Class<?>		scriptClass = null;
			try
			{
				if (this.javaClassPath.isEmpty())
				{
					scriptClass = Class.forName(this.javaClass);	
				}
				else
				{
					// Load the class through the javaClassPath entries
					String[]		entries = this.javaClassPath.split(File.pathSeparator);
					URL[]			urls = new URL[entries.length];
					for (int i = 0; i < entries.length; ++i)
						urls[i] = new File(entries[i]).toURI().toURL();
					scriptClass = Class.forName(this.javaClass, true, new URLClassLoader(urls, Script.class.getClassLoader()));
				}
				// Class.forName runs the static initializer code before continuing
			}
			catch (ClassNotFoundException e)
			{
				throw new ScriptException("Java class name of '" + this.javaClass + "' is not found", e);
			}

			// Lookup the java method
			Method			method = null;
			try
			{
				// getMethod finds only public methods. The script method must take exactly one
				// Script parameter.
				method = scriptClass.getMethod(this.javaMethod, this.getClass());
			}
			catch (NoSuchMethodException e)
			{
				throw new ScriptException("Java method of '" + "static void " + this.javaMethod + "(" + this.getClass().getName() 
						+ 	")' is not found in class '" + this.javaClass + "'", e);
			}

			// Now run the Java script code

			boolean		methodCompleted = false;
			// The terminate-file timer runs only while the script method runs. It is stopped in
			// the outer finally.
			this.timerThreadStart();
			// A null target requires a static method. An instance method makes invoke throw
			// NullPointerException, which is reported below.
			try
			{
				// Call the method defined by javaClass and javaMethod
				method.invoke(null, this);

				methodCompleted = true;		// Method has exited, but close the connections first
			}
			catch (NullPointerException e)
			{
				throw new ScriptException("Java method of '" + this.javaMethod + "' is not a static method in class '" + this.javaClass + "'", e);
			}
			catch (IllegalAccessException e)
			{
				throw new ScriptException("Java method of '" + this.javaMethod + "' is not accessible in class '" + this.javaClass + "'", e);
			}
			catch (InvocationTargetException e)
			{
				Throwable		targetException;
				targetException = e.getCause();
				// Rethrows the script's own exception rather than the reflection wrapper.
				if (targetException != null)
				{
					throw targetException;
				}
				else
				{
					throw e;
				}
			}
			finally
			{
				// Now close the database connections even if there was an exception
				Throwable		firstException = null;
				try
				{
					// Each close has its own try, so one failure does not skip the rest.
					// Connections are closed before reports. A close failure is kept only when the
					// method completed normally, so it never replaces the script's exception; each
					// later failure replaces the stored one.
					for (Connection connection: this.connectionList)
					{
						try
						{
							connection.close();
						}
						catch (Throwable throwable)
						{
							if (methodCompleted)	// Do not override throw method's exception
							{
								firstException = throwable;
							}
						}
					}

					for (Report report: this.reportList)
					{
						try
						{
							report.close();
						}
						catch (Throwable throwable)
						{
							if (methodCompleted)	// Do not override throw method's exception
							{
								firstException = throwable;
							}
						}
					}
				}
				finally
				{
					// Now check for any failure to completely close resources
					if (methodCompleted && firstException != null)
					{
						// Reached only after a normal return. The result XML is then not written.
						throw firstException;
					}
				}
			}		// Run method

			// Generate report information from the list of reports
        	XMLSerialize	reportSerialize;
        	// Written only when the script and every close succeeded. Otherwise the result file is
        	// left empty.
        	reportSerialize = new XMLSerialize();
        	reportSerialize.setXMLWriter(outputStream);
        	reportSerialize.put("batchScriptResult");
        	for (Report report: this.reportList)
        	{
                reportSerialize.put("report");					// put report wrapper
            	{
                    reportSerialize.put("fileName", report.getFileName());
                    reportSerialize.put("title", report.getTitle());
                    // The format is written as its enum name, for example "pdf", and postingOption
                    // is written as "Y" or "N".
                    reportSerialize.put("format", new Option(report.getFormat().toString()));
                    reportSerialize.put("pageCount", report.getPageCount());
                    reportSerialize.put("recordCount", report.getRecordCount());
                    reportSerialize.put("interfaceSerial", report.getInterfaceSerial());
                    reportSerialize.put("fileId", report.getFileId());
                    reportSerialize.put("fileDate", report.getFileDateString());
                    reportSerialize.put("matchCriteria", report.getMatchCriteria());
                    reportSerialize.put("postingOption", new Option(report.getPostingOption() ? "Y" : "N"));
                }
                reportSerialize.put();							// end report wrapper
        	}
        	reportSerialize.put();						// end batchScriptResult wrapper
        	reportSerialize.putEndDocument();
		}
		finally
		{
			// The timer is stopped before the result stream is closed. The inner finally still
			// closes the stream if join is interrupted.
			try
			{
				// Shut down the timer thread
				this.timerThreadStop();
			}
			finally
			{
				if (outputStream != null)
				{
					outputStream.close();
				}
			}		// Timer
		}			// Output stream
	}

	/****************************************************************/
	/*																*/
	/* Environment variable methods									*/
	/*																*/
	/****************************************************************/

	/**
	 * Obtains the database name as defined by the database command line argument.
	 * @return The database name.
	 */
	public String getDatabaseName()
	{
		return this.database;
	}

	/**
	 * Indicates whether the current database is a live database.  This flag is
	 * determined by the database name ending with LIV.
	 * @return True if the database is flagged to be a live database.
	 */
	public boolean isLiveDatabase()
	{
		// The comparison is case-sensitive: only an upper-case "LIV" suffix counts.
		return this.database.endsWith("LIV");		
	}

	/**
	 * Obtains the path name of database home directory.
	 * @return The database home directory path name.
	 */
	public String getDatabaseHomePathName()
	{
		return this.databaseHome;
	}

	/**
	 * Gets the default number of server queues for processing a multi-threaded queue.
	 * @return The number of queues to initialize for a new queue.
	 */
	public synchronized int getDefaultThreadQueueServerCount()
	{
		return this.defaultThreadQueueServerCount;
	}

	/**
	 * Sets the default number of server queues for processing a multi-threaded queue.
	 * @param newDefaultThreadQueueServerCount The new default value for the multi-threaded
	 * 	queue server count.
	 */
	public synchronized void setDefaultThreadQueueServerCount(int newDefaultThreadQueueServerCount)
	{
		if (newDefaultThreadQueueServerCount < 1)
		{
			newDefaultThreadQueueServerCount = 1;
		}
		this.defaultThreadQueueServerCount = newDefaultThreadQueueServerCount;
	}

	/**
	 * Gets the iterator for the arguments string list.
	 * @return The iterator for the arguments string list.
	 */
	public Iterator<String> getArgumentIterator()
	{
		// An iterator over the stored list itself, so remove() changes the arguments seen by later
		// calls.
		return this.argumentList.iterator();
	}

	/**
	 * Opens a database connection that is held by the script until the script ends.
	 * @return The connection for the JDBC connection that is held open by the script.  A
	 * 	CORE schema is automatically set.
	 * @exception SQLException If anything goes wrong.
	 */
	public Connection openDatabaseConnection() throws SQLException
	{
		Connection			connection = null;
		this.driverInitialize();				// Initialize the JDBC driver
		boolean				successFlag = false;
		Statement			statement = null;
		try
		{
			connection = DriverManager.getConnection(this.jdbcURLPrefix + "/" + this.database,
					this.userName, this.password);
			connection.setReadOnly(true);		// View access only

			statement = connection.createStatement();
			// Makes unqualified names, such as ENV in retrievePostingDateString, resolve in the
			// CORE schema.
			statement.execute("SET SCHEMA=CORE");
			// Closing a JDBC Statement that is already closed has no effect, so the close in
			// finally is harmless on success.
			statement.close();
			successFlag = true;
			// Connection is successfully opened
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			finally
			{
				// A connection that failed setup is closed here and never added to the list.
				if (!successFlag && connection != null)
				{
					connection.close();		// Close partially opened connection
				}
			}
		}

		// Added only after full setup. runMain closes it after the script method returns.
		this.addConnection(connection);
		return connection;
	}

	/**
	 * Retrieves the posting date string from the environment in the database.  No errors or exceptions
	 * are handled by this method and they are returned just like any other JDBC error.
	 * @param connection The JDBC connection to use for retrieving the posting date.
	 * @return The posting date string.
	 * @exception SQLException If anything goes wrong.
	 */
	public String retrievePostingDateString(Connection connection) throws SQLException
	{
		String				postingDateString = null;
		PreparedStatement	statement = null;			// Result extract statement
		try
		{
			statement = connection.prepareStatement("SELECT POSTING_DATE FROM ENV");

			ResultSet		resultSet;
			resultSet = statement.executeQuery();
			// Only the first row is read. Closing the statement also closes this ResultSet.
			if (!resultSet.next())
			{
				throw new SQLException("Environment not found"); 
			}

			// May be null when the column holds SQL NULL.
			postingDateString = resultSet.getString(1);
		}
		finally
		{
			if (statement != null)
			{
				statement.close();
			}
		}
		return postingDateString;
	}

	/**
	 * Open a new report for use by the Script.  This method must be called before the report is
	 * generated, which writes its content into the report.
	 * @param title The human-readable title of the report for reporting purposes.
	 * @param format The report format; txt is used when null.
	 * @return A new Report object, which is opened.
	 * @exception ScriptException If the Report file couldn't be opened.
	 */
	public Report openReport(String title, Report.Format format) throws ScriptException
	{
		// Checked before a sequence number is taken, so an invalid title does not use one up.
		if (title == null || title.isEmpty())
		{
			throw new ScriptException("Report title cannot be empty");
		}

		if (format == null)
		{
			format = Report.Format.txt;		// Use a default format for null
		}

		// Open a new report_n format file name
		long				reportSequence;
		// The number is taken even if the file then fails to open, so file numbers can skip. For
		// example, "report_3.pdf".
		reportSequence = this.getNextReportSequence();
		String				reportFileName;
		reportFileName = "report_" + Long.toString(reportSequence) + "." + format.toString();

		// Generate the report
		Report				newReport;
		newReport = new Report(this, title, format, this.userHome, reportFileName);
		// Listed only after the Report constructor succeeded, so a failed open is never closed or
		// reported.
		this.addReport(newReport);		// Add report to list

		return newReport;
	}

	/**
	 * Prints the status of the exception and exits with an error code of 1.
	 * @param e The throwable to print status information.
	 */
	public void abort(Throwable e)
	{
		try
		{
			e.printStackTrace();
		}
		catch (Throwable again)
		{
			// Do nothing.  Perhaps print fails on closed handle or pipe
		}

		// System.exit does not return. Connections and reports are not closed by runMain, and no
		// result XML is written.
		System.exit(1);
	}

	/**
	 * Starts up the timer thread if the terminate pathname is defined as a command line option.
	 */
	private void timerThreadStart()
	{
		// Reset before starting so that a flag left from earlier does not stop the new timer at
		// once.
		this.timerShutdownFlag = false;			// Set so thread does not exit immediately
		// With no terminate path no thread is created, and timerThreadStop does nothing.
		if (!this.terminatePathName.isEmpty())	// If timer pathname specified
		{
			// timerThread runs the timer object within the JVM
			this.timerThread = new Thread(new ScriptTimer(), "Timer Thread");	// Created the thread
			this.timerThread.start();		// Start the timer
		}
	}

	/**
	 * Stops the timer thread.
	 * @exception InterruptedException if anything goes wrong.
	 */
	private void timerThreadStop() throws InterruptedException
	{
		if (this.timerThread != null)
		{
			this.timerShutdown();			// Send shutdown to timer thread
			// timerShutdown has already woken the timer, so the join waits at most for one
			// terminate-file check.
			this.timerThread.join();		// Wait for the thread to stop
			this.timerThread = null;
		}
	}

	/**
	 * Runs the timer thread if started from the main.
	 */
	private void runTimer()
	{
		// Run the timer
		this.timerInitialize();

		File			terminateFile;
		// Constructing a File does not touch the file system; existence is tested on each wake-up.
		terminateFile = new File(this.terminatePathName);	// Instantiate the terminate file object (can't fail)

		boolean			shutdownFlag = false;
		while (!shutdownFlag)
		{
			shutdownFlag = this.timerWait();	// Sleep until the next wake-up

			if (!shutdownFlag)
			{
				// Check if we should exit the timer
				if (terminateFile.exists())		// Check if the termination file exists
				{
					// Termination of the script was requested through the terminate file
					System.err.println("Batch termination requested");
					// Exits with status 1, like abort, without closing connections or reports and
					// without writing the result XML.
					System.exit(1);				// Mark shutdown as a failed execution
				}
			}
		}			// Schedule while loop for the timer
	}

	/**
	 * A non-static inner class, so run() reaches the enclosing Script's runTimer and its state.
	 */
	private class ScriptTimer implements Runnable
	{
		/**
		 * Runs the timer until the script completes.
		 */
		@Override
		public void run()
		{
			runTimer();
		}
	}

}
