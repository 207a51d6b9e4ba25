package com.prirezo.script;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A Report is a content file generated during Script batch execution.
 */
public final class Report
{
	/**
	 * Needed by abandon() to remove this report from the owning script's list.
	 */
	private Script	script = null;
		/**
		 * Parent script object.
		 */

	private String	title = null;
		/**
		 * Report description.
		 */

	/**
	 * Report file format specification - File extension
	 */
	public enum Format { pdf, xml, html, txt, binary };

	private Format	format = null;
		/**
		 * Report file format.
		 */

	private long	pageCount = 0;
		/**
		 * Target page count.
		 */

	private long	recordCount = 0;
		/**
		 * Target record count.
		 */

	private Serial	interfaceSerial = null;
		/**
		 * Interface unique identifier.
		 */

	private String	fileId = null;
		/**
		 * End transmission reporting instance identifier.
		 */

	private String	fileDate = null;
		/**
		 * Project specific transmission date string.
		 */

	private String	matchCriteria = null;
		/**
		 * String representation of match value that is dependent on the transmission type.
		 */

	private boolean postingOption = false;
		/**
		 * Transmission processing options - Immediate posting option.
		 */

	private String	directoryName = null;
		/**
		 * The directory name for the output report file.
		 */

	private String	fileName = null;
		/**
		 * The file name for the output report file.  The full path name is DirectoryName/fileName.
		 */

	private	String	pathName = null;
		/**
		 * The path name of the opened report file or null if not opened.
		 */

	private FileOutputStream	fileOutputStream = null;
		/**
		 * File output stream used to write to report.  Null when closed.
		 */

	private BufferedOutputStream bufferedOutputStream = null;
		/**
		 * Buffered output stream to write to report.  Null when closed.
		 */

	private Report()
	{
		// Default constructor is not supported
	}

	/**
	 * Report constructor.
	 * @param script Owner Script.
	 * @param title The report title.
	 * @param format The report file format.
	 * @param directoryName The output directory name for the new report file.
	 * @param fileName The output file name for the new report file.
	 * @exception ScriptException If anything goes wrong.
	 */
	Report(Script script, String title, Format format, String directoryName, String fileName) throws ScriptException
	{
		this.script = script;
		// The title is validated before the file is touched, so an invalid title creates no file.
		this.setTitle(title);
		this.setFormat(format);

		this.directoryName = directoryName;
		this.fileName = fileName;

		String			pathName;
		pathName = this.directoryName + File.separator + this.fileName;
		boolean			successFlag = false;
		try
		{
			this.fileOutputStream = new FileOutputStream(pathName);
			// pathName is set only after the file has opened. A failed open therefore leaves it
			// null, and closeAndDelete does not delete anything at that path.
			this.pathName = pathName;
			// Report file created and opened
			this.bufferedOutputStream = new BufferedOutputStream(this.fileOutputStream);
			successFlag = true;		//Completely opened
		}
		catch (FileNotFoundException e)
		{
			throw new ScriptException("Report cannot be opened", e);
		}
		finally
		{
			// Covers every early exit, including unchecked exceptions, by closing and deleting a
			// partly opened file.
			if (!successFlag)
			{
				this.closeAndDelete();	// Clean up the file
			}
		}
	}

	/**
	 * Closes and deletes the report, if it is not closed.  It is safe to call this method
	 * if the report is already closed or if report is not opened.
	 */
	void closeAndDelete()
	{
		// Fields are cleared before closing, so a repeated call finds nulls and does nothing.
		// Buffered bytes are discarded because the file is deleted anyway.
		this.bufferedOutputStream = null;
		FileOutputStream	oldStream = this.fileOutputStream;
		this.fileOutputStream = null;
		String				oldPathName = this.pathName;
		this.pathName = null;
		try
		{
			if (oldStream != null)
			{
				oldStream.close();
			}
		}
		catch (IOException e)
		{
			// Do nothing because we are just cleaning up the mess for what we already
			// are leaving anyway
		}
		finally
		{
			// Runs in finally so the delete is still attempted when close fails. The result of
			// delete is ignored.
			if (oldPathName != null && !oldPathName.isEmpty())
			{
				File			deleteFile;
				deleteFile = new File(oldPathName);
				deleteFile.delete();	// Try deleting the file
			}
		}
	}

	/**
	 * Obtains the unqualified file name of the report.
	 * @return  The unqualified file name (no directory name).
	 */
	String getFileName()
	{
		return this.fileName;
	}

	/**
	 * Sets the Report title, which cannot be null or empty.
	 * @param newTitle The new report title.
	 * @exception ScriptException If the report title is invalid.
	 */
	public void setTitle(final String newTitle) throws ScriptException
	{
		if (newTitle == null || newTitle.isEmpty())
		{
			throw new ScriptException("Report title cannot be empty");
		}

		this.title = newTitle;
	}

	/**
	 * Gets the report title.
	 * @return The report title.
	 */
	public String getTitle()
	{
		return this.title;
	}

	/**
	 * Sets the Report file format, which cannot be null.
	 * @param newFormat The new report file format.
	 */
	private void setFormat(Format newFormat)
	{
		if (newFormat == null)
		{
			newFormat = Format.txt;		// Specify default format
		}

		this.format = newFormat;
	}

	/**
	 * Gets the report file format.
	 * @return The report file format.
	 */
	public Format getFormat()
	{
		return this.format;
	}

	/**
	 * Sets the Report target page count.
	 * @param newPageCount The new report target page count.
	 */
	public void setPageCount(long newPageCount)
	{
		this.pageCount = newPageCount;
	}

	/**
	 * Gets the report target page count.
	 * @return The report target page count.
	 */
	public long getPageCount()
	{
		return this.pageCount;
	}

	/**
	 * Sets the Report target record count.
	 * @param newRecordCount The new report target record count.
	 */
	public void setRecordCount(long newRecordCount)
	{
		this.recordCount = newRecordCount;
	}

	/**
	 * Gets the report target record count.
	 * @return The report target record count.
	 */
	public long getRecordCount()
	{
		return this.recordCount;
	}

	/**
	 * Sets the Report interface unique identifier.
	 * @param newInterfaceSerial The new report interface unique identifier.
	 */
	public void setInterfaceSerial(Serial newInterfaceSerial)
	{
		this.interfaceSerial = newInterfaceSerial;
	}

	/**
	 * Gets the report interface unique identifier.
	 * @return The report interface unique identifier.
	 */
	public Serial getInterfaceSerial()
	{
		return this.interfaceSerial;
	}

	/**
	 * Sets the Report end transmission reporting instance identifier.
	 * @param newfileId The new report end transmission reporting instance identifier.
	 */
	public void setFileId(String newfileId)
	{
		this.fileId = newfileId;
	}

	/**
	 * Gets the report end transmission reporting instance identifier.
	 * @return The report end transmission reporting instance identifier.
	 */
	public String getFileId()
	{
		return this.fileId;
	}

	/**
	 * Sets the Report project specific transmission date.
	 * @param newFileDate The new report transmission date string.
	 */
	public void setFileDate(String newFileDate)
	{
		this.fileDate = newFileDate;
	}

	/**
	 * Gets the report transmission date string.
	 * @return The report transmission date string (interpretation is project specific).
	 */
	public String getFileDateString()
	{
		return this.fileDate;
	}

	/**
	 * Sets the Report match criteria.
	 * @param newMatchCriteria The new match criteria string.
	 */
	public void setMatchCriteria(String newMatchCriteria)
	{
		this.matchCriteria = newMatchCriteria;
	}

	/**
	 * Gets the report match criteria string.  The interpretation of this criteria depends
	 * on the equipment type associated with the transmission.
	 * @return Match criteria string.
	 */
	public String getMatchCriteria()
	{
		return this.matchCriteria;
	}

	/**
	 * Sets the post indicator flag value.
	 * @param newPostingOption The new post indicator value.
	 */
	public void setPostingOption(boolean newPostingOption)
	{
		this.postingOption = newPostingOption;
	}

	/**
	 * Gets the post indicator flag value.  A true value indicates that the import should be
	 * immediately posted after the import is transferred to the system.
	 * @return The post indicator value.
	 */
	public boolean getPostingOption()
	{
		return this.postingOption;
	}

	/**
	 * Gets the output stream for the report.
	 * @return The return buffered output stream.
	 */
	public BufferedOutputStream getBufferedOutputStream()
	{
		// Returns null once closeAndDelete has run.
		return this.bufferedOutputStream;
	}

	/**
	 * Closes the report file.  After the report is closed it cannot be re-opened.
	 * @exception IOException If anything goes wrong.
	 */
	public void close() throws IOException
	{
		// Requires that closeAndDelete has not run, since it sets this stream to null. Closing the
		// buffered stream flushes it and closes the file stream beneath it.
		this.bufferedOutputStream.close();
	}

	/**
	 * Abandons the report, which removes it from the script, closes and deletes the file.
	 */
	public void abandon()
	{
		// Removed from the list first, so the end-of-run close loop and the result XML skip this
		// report before its file is deleted.
		this.script.abandonReport(this);	// Remove from reports list
		this.closeAndDelete();				// Clean up the opened report
	}

}
