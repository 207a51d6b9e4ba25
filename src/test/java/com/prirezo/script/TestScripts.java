package com.prirezo.script;

/**
 * Script methods for the Script tests, run through -javaClass=com.prirezo.script.TestScripts
 * -javaMethod=NAME.
 */
public class TestScripts
{
	public static void sleep(Script script) throws Exception
	{
		Thread.sleep(30000);
	}

	public static void abandon(Script script) throws Exception
	{
		script.openReport("Kept", Report.Format.txt).getBufferedOutputStream().write('k');
		script.openReport("Dropped", Report.Format.pdf).abandon();
	}
}
