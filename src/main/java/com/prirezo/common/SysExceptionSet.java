package com.prirezo.common;

/**
 * Convenience class for accumulating a set of exceptions for multiple processes, which can then be thrown for the set as a single exception object (i.e. all or nothing exception throwing).
 * 
 */
public class SysExceptionSet {

	//Public methods
	/**
	 * Add new exception to the set
	 * 
	 * @param exception
	 *            the Exception to include
	 */
	public void accumulateException(Exception exception) {
		// An exception has been raised before finishing the rest of the processes to check
		conditionExceptionFlag = true;
		// The flag is set before conversion, so even if accumulating fails, the set still reports
		// an exception and raises a generic one.
		try {
			SysException newException;
			if (exception instanceof SysException) {
				newException = (SysException) exception;
			} else {
				newException = new SysException(exception);
			}

			// Attach the exception at the end of the list
			if (conditionException == null) {
				// The first exception's whole chain is cloned, so later appends never change the
				// caller's objects. Its own links are not checked against each other for duplicate
				// messages.
				conditionException = newException.clone();
			} else {
				// Later exceptions are added link by link, and a link whose message is already in
				// the set is skipped.
				while (newException != null) {
					conditionException.appendSingleException(newException);
					newException = newException.getNextException();
				}
			}
		} catch (Exception tryCatchException) {
			// Ignore failures while accumulating
		}
	}

	/**
	 * Throw an exception for all the accumulated exceptions (if any exist)
	 * 
	 * @throw the exception for all the exceptions found so far
	 */
	public void raiseIfException() throws SysException {
		if (conditionExceptionFlag) {
			// At least one exception was found
			if (conditionException != null) {
				// Raise the multiple exception condition met
				conditionException.raise();
			} else {
				// Raise a generic exception condition met
				(new SysException()).raise();
			}
		}
	}

	/**
	 * Clear the set, then throw an exception for all the previously accumulated exceptions (if any exist)
	 * 
	 * @throw the exception for all the exceptions found so far
	 */
	public void raiseIfExceptionAndClear() throws SysException {
		// State is copied and cleared before raising, so the set is empty after the throw.
		SysException conditionException = this.conditionException;
		boolean conditionExceptionFlag = this.conditionExceptionFlag;
		this.conditionException = null;
		this.conditionExceptionFlag = false;
		if (conditionExceptionFlag) {
			// At least one exception was found
			if (conditionException != null) {
				// Raise the multiple exception condition met
				conditionException.raise();
			} else {
				// Raise a generic exception condition met
				(new SysException()).raise();
			}
		}
	}

	/**
	 * Returns true if the set of exceptions exists, otherwise false
	 * 
	 * @return boolean true (exceptions exist) or false (no exceptions exist)
	 */
	public boolean anyException() {
		return conditionExceptionFlag;
	}

	/**
	 * Returns the SysException base (head) associated with the accumulated exceptions, assuming they exist.
	 * 
	 * @return SysException (the base if the exception set or null if none exists)
	 */
	public SysException getExceptionBase() {
		// Returns the live head, not a copy. When only the flag is set, a new generic exception is
		// returned on each call.
		SysException conditionException = this.conditionException;
		if (conditionException == null && conditionExceptionFlag) {
			// Build a generic exception condition is met
			conditionException = new SysException();
		}
		return conditionException;
	}

	/**
	 * Remove all accumulated exceptions
	 */
	public void clear() {
		conditionException = null;
		conditionExceptionFlag = false;
	}

	//Private variables
	private SysException conditionException = null;	// collection of one or more exceptions (head or base of list)
	private boolean conditionExceptionFlag = false;	// true == an exception exists, otherwise, false
}
