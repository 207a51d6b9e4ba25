import com.prirezo.script.Report;
import com.prirezo.script.Script;
import com.prirezo.script.Task;
import com.prirezo.script.TaskManager;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.Iterator;

/**
 * Example batch script: reads the posting date, then runs one task for each -arg= value on the
 * script's worker threads; each task writes one line to a txt report.
 */
public class PostingDateReport
{
	public static void runScript(Script script) throws Exception
	{
		Connection connection = script.openDatabaseConnection();
		String postingDate = script.retrievePostingDateString(connection);

		Report report = script.openReport("Posting date report", Report.Format.txt);
		PrintStream out = new PrintStream(report.getBufferedOutputStream(), true);
		out.println("Posting date " + postingDate);

		Iterator<String> names = script.getArgumentIterator();
		int[] lines = { 0 };
		new TaskManager(script)
		{
			@Override
			public Task nextTask()
			{
				if (!names.hasNext())
					return null;
				String name = names.next();
				return new Task()
				{
					@Override
					public void perform()
					{
						setOutputEnabled(true);
					}

					@Override
					public void output()
					{
						out.println("Task " + name + " done");
						lines[0]++;
					}
				};
			}
		}.run();

		report.setRecordCount(lines[0]);
	}
}
