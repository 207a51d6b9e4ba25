package com.prirezo.common;

/**
 * Program exception.
 * 
 * Multiple exceptions can be added to each object. Procedures called inside try/catch handlers CAN add their own exceptions to higher level exception objects.
 * 
 * Any program calling methods that return a SysException can add its own SysExceptions to those returned (if it has any).
 * 
 */
public class SysException extends Exception implements Cloneable {

	//Constructors
	/**
	 * Constructor
	 */
	public SysException() {
		super("Exception");
	}

	/**
	 * Constructor
	 * 
	 * @param exception
	 *            the Exception to include
	 */
	public SysException(Exception exception) {
		super(exception);
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the exception message
	 */
	public SysException(String message) {
		super(message);
	}

	//Public methods
	/**
	 * Throw the exception (allows the object to be used as an expression for easier coding)
	 * 
	 * @throw SysException
	 * 
	 */
	public void raise() throws SysException {
		prepareToRaise();
		// The stack trace is the one captured when this object was constructed, not where raise is
		// called.
		throw this;
	}

	/**
	 * Returns a deep clone of the exception including all nested exceptions.
	 * 
	 * @return clone of the exception group
	 */
	@Override
	public SysException clone() {
		// Each link is copied with cloneSingle, so the chain is new but messages and causes are
		// shared with the original. If a copy returns null, the cloned chain stops there.
		SysException firstException = this.cloneSingle();
		SysException thisNextException = this.next;
		SysException cloneNextException = firstException;
		while (thisNextException != null && cloneNextException != null) {
			cloneNextException.next = thisNextException.cloneSingle();
			cloneNextException = cloneNextException.next;
			thisNextException = thisNextException.next;
		}
		return firstException;
	}

	/**
	 * Returns the next SysException object or NULL if no more exist.
	 * 
	 * @return Next exception in the group or null, if no more exist
	 */
	public final SysException getNextException() {
		return this.next;
	}

	/**
	 * Looks for an exception in the exception collection that matches the single exception passed to it (using the match method below). If a match is found,
	 * nothing is changed; if no match is found, a clone of the passed one is appended to the end of the group.
	 * 
	 * @param passedException
	 *            the passed exception, which should only have one exception in the chain of exceptions (a single exception)
	 */
	public final void appendSingleException(SysException passedException) {
		boolean matchFoundFlag = false;
		SysException prevExceptionObject = null;
		SysException exceptionObject = this;
		// Only the head of passedException is compared and appended; its own next links are
		// ignored. The loop starts at this object, so prevExceptionObject is always set when no
		// match is found.
		while (exceptionObject != null && !matchFoundFlag) {
			// This and all preceding objects
			if (exceptionObject.matchSingle(passedException)) {
				// This object matches (index is correct)
				matchFoundFlag = true;
			} else {
				// No match, next object then try again
				prevExceptionObject = exceptionObject;
				exceptionObject = exceptionObject.next;
			}
		}
		if (!matchFoundFlag) {
			// Append the object to the end of the exception collection
			prevExceptionObject.next = passedException.cloneSingle();
		}
	}

	/**
	 * Clones the single exception only (without nesting)
	 * 
	 * @return a clone of this object, but disconnected from the exception collection
	 */
	public SysException cloneSingle() {
		SysException clone = null;
		try {
			// Object.clone copies fields shallowly. next is cleared so the copy stands alone.
			clone = (SysException) super.clone();
			clone.next = null;
		} catch (Exception e) {
		}
		return clone;
	}

	/**
	 * Returns true if the passed object is a match. Can be overridden in subclasses.
	 * 
	 * @return true (match) or false (no match)
	 */
	public boolean matchSingle(SysException comparisonObject) {
		// Matching uses the message text only, and this object's message must be non-null. An
		// exception built from another Exception takes cause.toString() as its message, for
		// example "java.io.IOException: closed".
		return (this.getMessage().equals(comparisonObject.getMessage()));
	}

	// Called at the beginning of the raise() method to prepare the exception object to be thrown
	public final void prepareToRaise() {
	}

	//Private variables
	private SysException next = null;				// next exception in the collection
}
