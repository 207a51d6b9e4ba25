package com.prirezo.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;

/**
 * Sends messages to a socket host and checks for timeouts.
 * 
 */
public class SocketPrint implements Runnable {

	//Public methods
	/*
	 * set socket name from string
	 */
	public void setSocketName(String socketName) {
		// Accepts "host" or "host:port", split at the first colon. For example, "printer:9100"
		// gives host "printer" and port 9100. A bare name keeps port 80. An unparsable port
		// becomes -1, which makes sendMessage fail when it builds the address.
		this.hostName = socketName;
		this.port = 80;
		int portPosition = this.hostName.indexOf(':');
		if (portPosition >= 0) {
			// Split the name into host name and port number
			try {
				this.port = Integer.parseInt(this.hostName.substring(portPosition + 1));
			} catch (Exception e) {
				this.port = -1;
			}
			hostName = this.hostName.substring(0, portPosition);
		}
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostName() {
		return this.hostName;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return this.port;
	}

	public void setMessage(String message) {
		// Encoded with the platform default charset.
		this.message = message.getBytes();
	}

	public void setMessage(byte[] message) {
		this.message = message;
	}

	public void setConnectTimeoutMilliseconds(int connectTimeout) {
		this.connectTimeoutMilliseconds = connectTimeout;
	}

	public void setReadWriteTimeoutMilliseconds(int readWriteTimeout) {
		this.readWriteTimeoutMilliseconds = readWriteTimeout;
	}

	/**
	 * Make the connection, send the message, close the connection
	 */
	public void sendMessage() throws IOException {
		// An out-of-range port throws IllegalArgumentException here, before the try block, so no
		// timer or socket exists yet.
		InetSocketAddress socketAddress = new InetSocketAddress(hostName, port);
		socket = null;
		IOException exception = null;
		RuntimeException runtimeException = null;
		boolean messageOK = false;
		int bufferSize = 4096;

		// Each call resets the flag and records the calling thread, which the timer interrupts on
		// expiry.
		timeoutFlag = false;
		primaryThread = Thread.currentThread();
		try {
			// Start the connection timer
			startTimerThread(connectTimeoutMilliseconds);

			// Connect to the host
			socketChannel = SocketChannel.open();
			socket = socketChannel.socket();
			// connect also has its own timeout, which throws SocketTimeoutException. The timer
			// bounds the whole connect step.
			socket.connect(socketAddress, connectTimeoutMilliseconds);

			// Stop the connection timer
			stopTimerThread();
			// stopTimerThread joins the timer before this check, so the timer's write to
			// timeoutFlag is visible here.
			if (!timeoutFlag) {
				// No timeout on connect yet

				// Start the read/write timer
				startTimerThread(readWriteTimeoutMilliseconds);

				// In case we're using a firewall
				socket.setKeepAlive(true);

				// Set the read/write timeout interval
				socket.setSoTimeout(readWriteTimeoutMilliseconds);

				// Send the message
				OutputStream outputStream = socket.getOutputStream();
				outputStream.write(message);

				// Force completion of the output and the ack (or nack) response
				socket.shutdownOutput();

				// Wait for the response or timeout
				byte[] responseBuf = new byte[bufferSize];
				// Shutting down output above tells the peer the message is complete. The response
				// is then read and discarded until the peer closes. setSoTimeout limits each
				// single read, while the timer limits the whole send and read phase.
				InputStream inputStream = socket.getInputStream();
				while (inputStream.read(responseBuf) != -1) {
				}

				// Message was okay
				messageOK = true;

				// Close the socket
				socket.close();
				socketChannel.close();
			}
			// The timer can expire after the read loop ends, so the flag is checked again and
			// overrides success.
			if (timeoutFlag) {
				// Timeout somewhere in the process
				messageOK = false;
			}
		} catch (IOException e) {
			// Log the exception
			exception = e;
		} catch (RuntimeException e) {
			runtimeException = e;
		} finally {
			// Close socket if open
			try {
				// A 200 ms timer guards each close. If it expires, it shuts the socket down and
				// interrupts this thread.
				if (socket != null && !socket.isClosed()) {
					// Socket is open, close it
					try {
						// Close socket with a 200 ms timeout
						stopTimerThread();
						startTimerThread(200);
					} finally {
						socket.close();
					}
				}
			} finally {
				// Close channel if open
				try {
					if (socketChannel != null && socketChannel.isOpen()) {
						// Socket is open, close it
						try {
							// Close socket with a 200 ms timeout
							stopTimerThread();
							startTimerThread(200);
						} finally {
							socketChannel.close();
						}
					}
				} finally {
					// Stop any running timer thread
					stopTimerThread();
					// Clear the interrupt left by a timer that fired
					if (timeoutFlag) Thread.interrupted();
				}
			}

			// Re-throw the exception, if any
			if (exception != null) {
				// An IOException is reported in preference to a timeout.
				throw exception;
			}
			if (runtimeException != null) {
				throw runtimeException;
			}

			// Throw an generic timeout error
			if (!messageOK) {
				throw new SocketTimeoutException();
			}
		}
	}

	//Private methods
	// Timer thread management
	private void startTimerThread(int timerTimeoutMilliseconds) {
		this.timerTimeoutMilliseconds = timerTimeoutMilliseconds;
		timerThread = new Thread(this, "SocketPrint Timer Thread");
		timerThread.start();
	}

	private void stopTimerThread() {
		// The timer interrupts this thread when it expires, so that interrupt can arrive during
		// join. The loop repeats interrupt and join until the timer thread has ended. Clearing the
		// field makes later calls no-ops.
		if (timerThread != null) {
			// Stop the old timer thread
			boolean joinInterrupted = true;
			do {
				// Stay here until no interrupt is pending
				joinInterrupted = false;
				try {
					// Interrupt the timer thread if waiting
					timerThread.interrupt();
				} catch (Exception e) {
					// Ignore errors
				}
				try {
					// Wait for the timer thread to stop
					timerThread.join();
				} catch (InterruptedException e) {
					// An interrupt arrived before the join completed
					joinInterrupted = true;
				}
			} while (joinInterrupted);
			timerThread = null;
		}
	}

	/*
	 * Thread run method for the timeout timer
	 */
	@Override
	public void run() {

		boolean waitError = false;
		try {
			// An interrupt during the sleep means the timer was stopped in time, so nothing is
			// done.
			Thread.sleep(timerTimeoutMilliseconds);
		} catch (Exception e) {
			// Stop interrupted, ignore
			waitError = true;
		}
		if (!waitError) {
			// No errors, socket has timed out
			timeoutFlag = true;

			// Try to shutdown the socket for i/o if it exists
			if (socket != null) {
				// Shutting down both directions makes a blocked read return end of stream and
				// later writes fail, which releases the primary thread.
				try {
					socket.shutdownOutput();
				} catch (Exception e1) {
					// Ignore errors
				}
				try {
					socket.shutdownInput();
				} catch (Exception e1) {
					// Ignore errors
				}
			}

			try {
				// Try to interrupt the primary thread
				primaryThread.interrupt();
			} catch (Exception e) {
				// Ignore errors
			}
		}
	}

	//Private variables
	private String hostName = "";					// host name
	private int port = 80;							// socket port number

	private byte[] message = null;					// message to send

	private int connectTimeoutMilliseconds = 10000;	// connection timeout in milliseconds
	private int readWriteTimeoutMilliseconds = 10000;	// read/write timeout in milliseconds

	private SocketChannel socketChannel = null;		// active socket channel
	private Socket socket = null;					// active socket

	private Thread primaryThread = null;			// the primary processing thread
	private Thread timerThread = null;				// timeout timer thread object
	private int timerTimeoutMilliseconds;			// current timer timeout in milliseconds
	private volatile boolean timeoutFlag = false;	// true == timer has timed out, otherwise, false

}
