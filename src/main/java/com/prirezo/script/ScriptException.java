package com.prirezo.script;

/**
 * Exception raised by scripts and the script support classes.
 */
public class ScriptException extends Exception
{
	public ScriptException(String message)
	{
		super(message);
	}

	public ScriptException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
