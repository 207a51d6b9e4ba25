package com.prirezo.batch;

import com.prirezo.common.SendEMail;
import com.prirezo.script.Base64;
import com.prirezo.script.XMLSerialize;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.stream.XMLStreamException;

/**
* The MessageServer is intended to monitor a queue of email messages and send them, retrying any messages
* that could not be sent.  This class accepts as arguments the filename of the configuration file to use.
* This file should contain a messageServerConfiguration XML element containing the various sub-elements.
*
* <p>The queue directory is (by default) a sub-directory of the current working directory named queue.  Each message
* file found in this directory is sent using the send method.
*
*/
public class MessageServer {

	/*
	 * Class fields
	 */
	private String cfgFileName = ""; // Configuration file name
	private String cfgDirectoryName = "cfg"; // Configuration file directory
	private String queueDirectoryName = "queue"; // Message queue directory
	private String logDirectoryName = "log"; // Log directory
	private String logFileName = "exception_log.txt"; // Exceptions are written to this file
	private int checkMilliseconds = 2000;  // number of milliseconds to sleep between looking for new emails
	private int retryMilliseconds = 60000; // number of milliseconds to sleep between retry handling when the previous attempts fail if there is nothing else in the queue
	private int maxRetryCount = 10; // Number of times to retry handling a message
	private boolean traceEnabled = false;
	private static volatile boolean shutdownRequested = false;
	private File shutdownFile; // Left by a shutdown run in another JVM, and checked wherever the flag is

	/*
	 * Public class methods
	 */

	/**
	* Set the configuration filename.
	*/
	public void setCfgFileName(String newFileName) {
		cfgFileName = newFileName;
	}

	/**
	* This routine starts the message server if shutdown is not requested and the queue is a directory.
	*
	* @param shutdown if true the shutdown flag is set instead of starting the server
	*/
	public void perform(boolean shutdown) throws Exception {

		// get configuration data
		retrieveConfiguration();

		shutdownFile = new File(cfgDirectoryName + File.separator + cfgFileName + ".shutdown");

		// check for shutdown
		if (!shutdown) {
			// A request left from an earlier run must not stop this one.
			shutdownFile.delete();
			// check directory names
			try {
				// execute start up logic
				startUp();
			}
			catch (Exception e) {
				// A startUp failure is only logged, and perform then returns normally.
				writeLog("Directory check failure", e);
			}
		}
		else {
			// Set internal shutdown flag to cause a quick shutdown, and tell a server running in another JVM
			shutdownRequested = true;
			shutdownFile.createNewFile();
		}

	}

	/*
	 * Private class methods
	 */

	/**
	* Retrieve configuration information
	*/
	private void retrieveConfiguration() throws javax.xml.stream.XMLStreamException, java.io.IOException, java.lang.NumberFormatException {
		FileInputStream fileStream = null;
		BufferedInputStream bufferedStream = null;
		try {
			// Retrieve the configuration file attributes
			String cfgFilePath = cfgDirectoryName + java.io.File.separator + cfgFileName;
			fileStream = new FileInputStream(cfgFilePath);
			bufferedStream = new BufferedInputStream(fileStream);
			// Obtain configuration data from input stream
			XMLSerialize xml = new XMLSerialize();
			xml.setXMLReader(bufferedStream);
			// advance to the root element
			xml.getRootElement();
			if (!xml.nameEquals("messageServerConfiguration")) {
				throw new javax.xml.stream.XMLStreamException("Invalid configuration file root element: " + xml.getNameLocalPart());
			}
			while (xml.nextSubElement()) {
				if (xml.nameEquals("checkMilliseconds")) {
					checkMilliseconds = Integer.parseInt(xml.getString());
				}
				else if (xml.nameEquals("retryMilliseconds")) {
					retryMilliseconds = Integer.parseInt(xml.getString());
				}
				else if (xml.nameEquals("maxRetryCount")) {
					maxRetryCount = Integer.parseInt(xml.getString());
				}
				else if (xml.nameEquals("traceEnabled")) {
					// Only the exact value "Y" turns tracing on.
					traceEnabled = xml.getOptionAsString().equals("Y");
				}
				else {
					// Any unknown element stops configuration loading with an exception, so
					// perform never reaches startUp.
					throw new javax.xml.stream.XMLStreamException("Invalid configuration file element: " + xml.getNameLocalPart());
				}
			}
		}
		finally {
			// close the stream
			try {
				// Closing the buffered stream also closes the file stream. The second close is
				// kept for the case where the buffered stream was never created.
				if (bufferedStream != null) { bufferedStream.close(); }
			} catch (Exception e) { } // do nothing
			try {
				if (fileStream != null) { fileStream.close(); }
			} catch (Exception e) { } // do nothing
		}

		return;
	}

	/**
	* Perform the startup logic.  Each email in the queue directory is sent and the message file removed.
	*/
	private void startUp() throws IOException {

		// check queue directory
		String msgQueueDirectory = queueDirectoryName;
		File msgDir = new File(msgQueueDirectory);
		if (!msgDir.isDirectory()) {
			throw new IOException(msgQueueDirectory + " is not a directory");
		}

		int queueCount = 0;
		int queueErrorCount = 0;
		// loop until message server shutdown
		while (!shutdownRequested && !shutdownFile.exists()) {
			// handle the messages in the queue
			queueCount = 0;
			queueErrorCount = 0;
			String files[] = msgDir.list();
			for (int
				i = 0;
				i < files.length && !shutdownRequested && !shutdownFile.exists();
				i++)
			{
				String fullFileName = msgQueueDirectory + File.separator + files[i];
				// ignore temporary and failed files
				if (fullFileName.endsWith(".tmp") || fullFileName.endsWith(".failed")) {
				}
				else {
					try {
						// send the email
						send(fullFileName);
						queueCount++;
					}
					catch (Exception e) {
						queueErrorCount++;
						String errorMessage = "Send failure - " + fullFileName;
						// Handle the retry or move it to the failed count
						String newName = "";
						String source = fullFileName;
						// get the retry count
						int retryCount = 0;
						// Retry state lives in the file name. A first failure renames "m.txt" to
						// "m.txt.retry_1", and the next failure on that file gives
						// "m.txt.retry_2". With maxRetryCount 10, the eleventh failure gives
						// "m.txt.failed".
						int retryPos = fullFileName.lastIndexOf(".retry_");
						if (retryPos != -1) {
							source = fullFileName.substring(0, retryPos);
							try {
								// The offset of 7 skips the ".retry_" text itself. An unparsable
								// count is treated as the maximum, so the file is abandoned on
								// this failure.
								retryCount = Integer.parseInt(fullFileName.substring(retryPos + 7));
							}
							catch (java.lang.NumberFormatException e2) {
								retryCount = maxRetryCount;
							}
						}
						// increment the retry count
						retryCount++;
						if (retryCount > maxRetryCount) {
							errorMessage += " - abandoned";
							newName = source + ".failed";
						}
						else {
							newName = source + ".retry_" + new Integer(retryCount).toString();
						}
						// rename the file
						try {
							// If the rename fails, the file keeps its current name and count, so
							// the next pass tries it again without counting this failure.
							if (!(new File(fullFileName).renameTo(new File(newName)))) {
								writeLog("File cannot be renamed - " + fullFileName, null);
							}
						}
						catch (Exception ex) {
							writeLog("File cannot be renamed - " + fullFileName, ex);
						}
						// output the error
						writeLog(errorMessage, e);
					}
				}
			}
			// check for shutdown
			if (!shutdownRequested && !shutdownFile.exists()) {
				// sleep time depends on the no messages processed and/or errors
				int sleepMilliseconds = 0;
				// Passes with no files at all wait checkMilliseconds. Passes where every send
				// failed wait retryMilliseconds. Any success means no sleep, so the queue is
				// rescanned at once.
				if (queueCount == 0 && queueErrorCount == 0) {
					sleepMilliseconds = checkMilliseconds;
				}
				else if (queueCount == 0) {
					sleepMilliseconds = retryMilliseconds;
				}
				// handle the sleep
				if (sleepMilliseconds > 0) {
					try {
						Thread.sleep(sleepMilliseconds);
					}
					catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	* Send the email specified by the fileName argument and then delete the file
	*
	* @param fileName the name of the file to send
	*/
	private void send(String fileName) throws Exception {
		FileReader mailerInput = null;
		BufferedReader br = null;
		try {
			File file = new File(fileName);
			mailerInput = new FileReader(file);
			br = new BufferedReader(mailerInput);

			// Instantiate the e-mail sender
			String linecopy = "";
			String line = "";
			String user = "";
			String directory = "";
			String messageType = "";
		    String attachmentName = "";
		    String attachmentMimeType = "";
		    com.prirezo.common.SendEMail em = new com.prirezo.common.SendEMail();
			boolean eof = false;
			boolean badformat = false;
			// Lines with an unrecognised key are ignored. A malformed number in a timeout line
			// throws, so the send fails and the retry handling applies.
			while (!eof && !badformat) {
				line = br.readLine();
				if (line == null) {
					eof = true;
				}
				else if (line.startsWith("user=")) {
					user = line.substring(5);
				}
				else if (line.startsWith("directory=")) {
					directory = line.substring(10);
				}
				else if (line.startsWith("messageType=")) {
					messageType = line.substring(12);
				}
				else if (line.startsWith("smtpHost=")) {
					em.setSMTPHost(line.substring(9));
				}
				else if (line.startsWith("smtpPort=")) {
					em.setSMTPPort(line.substring(9));
				}
				else if (line.startsWith("smtpConnectTimeout=")) {
					em.setSMTPConnectTimeout(Integer.parseInt(line.substring(19)));
				}
				else if (line.startsWith("smtpReadWriteTimeout=")) {
					em.setSMTPReadWriteTimeout(Integer.parseInt(line.substring(21)));
				}
				else if (line.startsWith("smtpAuthenticationEnable=")) {
					// Only the exact text "true" enables the option. Any other value disables it.
					em.setSMTPAuthenticationEnable(line.substring(25).equals("true"));
				}
				else if (line.startsWith("smtpStartTLSEnable=")) {
					em.setSMTPStartTLSEnable(line.substring(19).equals("true"));
				}
				else if (line.startsWith("smtpUsername=")) {
					em.setSMTPUsername(line.substring(13));
				}
				else if (line.startsWith("smtpPassword=")) {
					em.setSMTPPassword(line.substring(13));
				}
				else if (line.startsWith("fromAddress=")) {
					em.setFromAddress(line.substring(12));
				}
				else if (line.startsWith("toAddresses=")) {
					em.setToAddresses(line.substring(12));
				}
				else if (line.startsWith("ccAddresses=")) {
					em.setCCAddresses(line.substring(12));
				}
				else if (line.startsWith("bccAddresses=")) {
					em.setBCCAddresses(line.substring(13));
				}
				else if (line.startsWith("subject=")) {
					em.setSubject(line.substring(8));
				}
				else if (line.startsWith("bodyFormat=")) {
					em.setBodyFormat(line.substring(11));
				}
				else if (line.startsWith("bodyTextBoundary=")) {
					// determine the body text boundary
					String boundaryLine = line.substring(17);
					// read lines from the file up to the end or the boundary
					StringBuilder stringBuilder = new StringBuilder();
					boolean boundaryFound = false;
					// If the file ends before the boundary line, the message is marked bad and the
					// partial body is discarded.
					while (!eof && !boundaryFound) {
						line = br.readLine();
						if (line == null) {
							eof = true;
							badformat = true;
						}
						else {
							linecopy = line;
							// detect the boundary or process as part of the message body
							if (linecopy.equals(boundaryLine)) {
								boundaryFound = true;
							}
							else {
								// Body lines are joined with "\n" and the boundary line is left
								// out. For example, "a", "b" and then the boundary give "a\nb",
								// with no trailing newline.
								if (stringBuilder.length() != 0) { stringBuilder.append("\n"); }
								stringBuilder.append(linecopy);
							}
						}
					}
					if (!badformat) { em.setBodyText(stringBuilder.toString()); }
				}
				else if (line.startsWith("attachmentName=")) {
					attachmentName = line.substring(15);
				}
				else if (line.startsWith("attachmentMimeType=")) {
					attachmentMimeType = line.substring(19);
				}
				else if (line.startsWith("attachmentBoundary=")) {
					// determine the boundary
					String boundaryLine = line.substring(19);
					// read lines from the file up to the end or the boundary
					StringBuilder attachmentStringBuilder = new StringBuilder();
					boolean boundaryFound = false;
					while (!eof && !boundaryFound) {
						line = br.readLine();
						if (line == null) {
							eof = true;
							badformat = true;
						}
						else {
							linecopy = line;
							// detect the boundary or process as part of the attachment
							if (linecopy.equals(boundaryLine)) {
								boundaryFound = true;
							}
							else {
								// Attachment lines are joined with no separator, because the whole
								// block is decoded as one Base64 string.
								attachmentStringBuilder.append(linecopy);
							}
						}
					}
					if (!badformat) {
						String base64Attachment = attachmentStringBuilder.toString();
						em.addAttachment(attachmentName, attachmentMimeType, com.prirezo.script.Base64.decode(base64Attachment, 0, base64Attachment.length()));
					}
					// The name and type are cleared after each attachment block, so each block
					// uses only the values given before it.
					attachmentName = "";
					attachmentMimeType = "";
				}
			}
			// A truncated file is logged and not sent. No exception is thrown, so it is still
			// deleted below and never retried.
			if (badformat) {
				writeLog("Message file unexpected EOF - " + fileName, null);
			}
			else {
				if (traceEnabled) { em.setDebug(true); }
				// send the email
				em.send();
			}
			// The readers are closed before the delete because an open file can block deletion on
			// some platforms. Closing them again in the finally block does no harm.
			br.close();
			mailerInput.close();

			// delete the message file
			if (!file.delete()) {
				// deleteOnExit is registered before System.exit so the file is still removed when
				// the JVM ends. Otherwise the next start would send the same email again.
				file.deleteOnExit();
				// on failure exit so the file is removed at exit
				writeLog("Message file cannot be deleted - " + fileName, null);
				System.exit(1);
			}
		}
		finally {
			// close the input and clean-up
			try {
				if (br != null) { br.close(); }
			} catch (Exception e) { } // do nothing
			try {
				if (mailerInput != null) { mailerInput.close(); }
			} catch (Exception e) { } // do nothing
		}

		return;
	}

	/**
	* Write the specified message and exception to the log file
	*/
	void writeLog(
		String message,
		Exception e)
	{
		FileWriter fw = null;
		PrintWriter fpw = null;
		try {
			String logFilePath = logDirectoryName + File.separator + logFileName;
			// The log file is opened in append mode, so earlier entries are kept.
			fw = new FileWriter(logFilePath, true);
			fpw = new PrintWriter(new BufferedWriter(fw));
			fpw.println();
			fpw.println("**** Error ****");
			if (message != null && !message.isEmpty()) { fpw.println("Error: " + message); }
			if (e != null) { e.printStackTrace(fpw); }
			fpw.flush();
		}
		catch (Exception e1) {
			// nothing to do
		}
		finally {
			// clean up after writing the error
			try {
				if (fpw != null) { fpw.close(); }
			} catch (Exception e1) { } // do nothing
			try {
				if (fw != null) { fw.close(); }
			} catch (Exception e1) { } // do nothing
		}
	}

	/*
	 * Command line interface
	 */

	/**
	* Mainline starts or stops the message server
	*/
	public static void main (String args[]) throws Exception {

		String cfgFileName = "";
		boolean shutdownArgEncountered = false;
		boolean helpArgEncountered = false;
		boolean error = false;

		// process the arguments
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg == null) {
				error = true;
				System.err.println("Invalid null argument");
			}
			else if (arg.startsWith("-cfg=") && cfgFileName.isEmpty()) {
				cfgFileName = arg.substring(5);
			}
			else if (arg.equals("-shutdown")) {
				shutdownArgEncountered = true;
			}
			else if (arg.equals("-help")) {
				helpArgEncountered = true;
			}
			else {
				error = true;
				System.err.println("invalid argument '" + arg + "'");
			}
		}

		// check for lack of cfg specification
		if (!helpArgEncountered && cfgFileName.isEmpty()) {
			error = true;
			System.err.println("-cfg=<filename> must be specified");
		}

		// print usage on help or error
		if (helpArgEncountered || error) {
			// Help is treated as an error so that the usage is printed and no action runs.
			error = true;
			System.err.println("# MessageServer [-shutdown] -cfg=<filename>");
		}

		// perform the invoked action
		if (!error) {
			MessageServer messageServer = new MessageServer();
			// specify the config file to use
			messageServer.setCfgFileName(cfgFileName);
			// start or stop the message server
			messageServer.perform(shutdownArgEncountered);
		}

	}
}
