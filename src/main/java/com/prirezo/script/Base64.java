package com.prirezo.script;

/**
 * Base-64 decoding of PEM bodies, images and attachments.
 */
public class Base64
{
	/**
	 * Decode length characters of string from offset; white space (line breaks) is skipped.
	 * 
	 * @exception ScriptException If the text is not valid Base-64.
	 */
	public static byte[] decode(String string, int offset, int length)
			throws ScriptException
	{
		try
		{
			return java.util.Base64.getDecoder().decode(string.substring(offset, offset + length).replaceAll("\\s", ""));
		}
		catch (IllegalArgumentException e)
		{
			throw new ScriptException("Invalid Base64 encoding", e);
		}
	}
}
