package com.prirezo.common;

/**
 * Formatting helpers that rearrange already-formatted strings. Input that does not match the
 * expected shape is returned as it came. Null becomes "", except in reverseMoneySign, which
 * returns null as null.
 */
public class DataFormat
{
	/******************************************************************************************************************
	 * 
	 * Convert a database-stored rate (decimal percent) to displayable rate (percent with % suffix).
	 * 
	 ******************************************************************************************************************/
	public String convertRateToDisplay(String detailsRate)
	{
		String	percentRate = detailsRate;
		int		percentRateLength;

		/*
		 * Ensure percentRate is not null.
		 */
		if (percentRate == null)
			percentRate = "";

		percentRateLength = percentRate.length();
		// Values shorter than 5 characters, or with no '.' after the first character, are returned
		// unchanged and get no '%'; "5.12" stays "5.12". The '.' at index 1 or later also stops
		// the zero-trimming loop before it can run off the front of the string.
		if (percentRateLength >= 5 && percentRate.indexOf('.') >= 1)
		{
			/*
			 * A rate is assumed to consist of a whole number followed by a '.' followed by a decimal fraction
			 * with no possibility of a '-' in-front of the rate. Rates are stored as a percentage number (i.e.5.123%
			 * is stored as 5.123). For display purposes, trailing zeros of the decimal fraction are trimmed and a
			 * '.' left without any fraction digits is dropped as well.
			 */
			while (percentRate.charAt(percentRateLength - 1) == '0')
				percentRateLength--;

			// Trimming stops at the '.', so zeros in the whole part are kept: "12.5000" gives
			// "12.5%", and "12.000" trims to "12." and then to "12%".
			if (percentRate.charAt(percentRateLength - 1) == '.')
				percentRateLength--;

			percentRate = percentRate.substring(0, percentRateLength) + "%";
		}

		return percentRate;
	}

	/******************************************************************************************************************
	 * 
	 * Reverse the sign of a money amount. Assumption is that the reversesd money is truly revers
	 * in accounting books and not just an overcredit of a debit or vise versa.
	 * 
	 ******************************************************************************************************************/
	public String reverseMoneySign(String moneyInteger)
	{
		String	reversedMoneyInteger = moneyInteger;
		int		reversedMoneyIntegerLength;

		if (reversedMoneyInteger != null)
		{
			reversedMoneyIntegerLength = reversedMoneyInteger.length();
			// Only strings with a '.' third from the end, such as "12.50", are flipped; anything
			// else is returned unchanged. "-12.50" becomes "12.50" and "12.50" becomes "-12.50".
			if (reversedMoneyIntegerLength >= 4 && reversedMoneyInteger.charAt(reversedMoneyIntegerLength - 3) == '.')
			{
				if (reversedMoneyInteger.charAt(0) == '-')
				{
					/*
					 * The passed amount is negative so make it positive.
					 */
					reversedMoneyInteger = reversedMoneyInteger.substring(1);
				}
				else
				{
					/*
					 * The passed amount is positive so make it negative.
					 */
					reversedMoneyInteger = "-" + reversedMoneyInteger;
				}
			}
		}

		return reversedMoneyInteger;
	}

	/******************************************************************************************************************
	 * 
	 * Convert a money amount to a displayable money amount by decorating with comma's and
	 * retaining any leading '-' to indicate negative.
	 * 
	 ******************************************************************************************************************/
	public String convertMoneyToDisplay(String moneyInteger)
	{
		return convertMoneyToDisplay(moneyInteger, false, false);
	}

	/******************************************************************************************************************
	 * 
	 * Convert a money amount to a displayable money amount by decorating with comma's and
	 * retaining any leading '-' to indicate negative, optionally followed by a Dr or Cr suffix.
	 * 
	 ******************************************************************************************************************/
	public String convertMoneyToDisplay(String moneyInteger, boolean withDrCr, boolean debitInsteadOfCredit)
	{
		String	displayableMoney = moneyInteger;
		int		displayableMoneyLength;

		/*
		 * Ensure displayableMoney is not null.
		 */
		if (displayableMoney == null)
			displayableMoney = "";

		/*
		 * Empty display moneys or money values that are not formatted as assumed or that have been printed as a string
		 * formatter and not converted to a value are simply passed forward. Otherwise, the money is formatted as
		 * OPTIONAL('-' sign) + n{1,} + '.' '\d{2} (e.g. -1000000.25 or 1234567.89))
		 */
		displayableMoneyLength = displayableMoney.length();
		// Worked example for "-1234567.89": endIndex is 8 and startIndex moves to 1, past the '-'.
		// The 7 digits give a first group of 7 % 3 = 1. The loop emits "1," then "234," and then
		// "567.89" is appended, giving "-1,234,567.89".
		if (displayableMoneyLength >= 4 && displayableMoney.charAt(displayableMoneyLength - 3) == '.')
		{
			int endIndex;
			int startIndex;
			int partialSegmentLength;
			boolean negative = false;
			StringBuilder segmentBuilder = new StringBuilder(displayableMoneyLength * 2);

			/*
			 * Strip off back the decimal fraction.
			 */
			startIndex = 0;
			endIndex = displayableMoneyLength - 3;

			/*
			 * Is the displayable money negative ?
			 */
			if (displayableMoney.charAt(startIndex) == '-')
			{
				negative = true;
				startIndex++;
			}

			/*
			 * If a Dr/Cr indicator is to be shown as Dr then the sign is left as it is. If it is to be shown as Cr
			 * then the sign is reversed.
			 */
			if (withDrCr)
			{
				// With withDrCr, a credit shows the opposite sign: "100.00" becomes "-100.00Cr",
				// while as a debit it becomes "100.00Dr".
				if (!debitInsteadOfCredit)
				{
					/*
					 * Money is credit so reverse the sign.
					 */
					negative = !negative;
				}
			}

			/*
			 * If the money is negative then add a leading '-' sign.
			 */
			if (negative)
				segmentBuilder.append('-');

			/*
			 * Determine the length of the first partial segment (1, 2, or 3 digits)
			 */
			partialSegmentLength = (endIndex - startIndex) % 3;
			// A digit count that is a multiple of 3 starts with a full group, so "123456.00"
			// becomes "123,456.00". The strict '<' in the loop keeps the last group, which is
			// appended together with the fraction, from getting a trailing ','.
			if (partialSegmentLength == 0)
				partialSegmentLength = 3;

			/*
			 * Add each of the 3 digit segments and a ',' each plus any leading partial segment.
			 */
			while (startIndex + partialSegmentLength < endIndex)
			{
				segmentBuilder.append(displayableMoney.substring(startIndex, startIndex + partialSegmentLength));
				segmentBuilder.append(',');

				startIndex += partialSegmentLength;
				partialSegmentLength = 3;
			}

			/*
			 * Add the trailing partial segment and the '.\d{2}' decimal fraction.
			 */
			segmentBuilder.append(displayableMoney.substring(startIndex));

			/*
			 * Show caller desired Dr Cr suffix.
			 */
			if (withDrCr)
			{
				if (debitInsteadOfCredit)
					segmentBuilder.append("Dr");
				else
					segmentBuilder.append("Cr");
			}

			/*
			 * Use the displayable money with comma's.
			 */
			displayableMoney = segmentBuilder.toString();
		}

		return displayableMoney;
	}

	/******************************************************************************************************************
	 * 
	 * Convert a database storable time to a displayable time.
	 * 
	 ******************************************************************************************************************/
	public String convertTimeToDisplay(String storableTime)
	{
		// The time portion is passed through untouched, in 24-hour form: "2007-11-26 13:05:09"
		// becomes "11/26/2007 13:05:09".
		return convertDateToDisplay(storableTime);
	}

	/******************************************************************************************************************
	 * 
	 * Convert a database storable time to a displayable time.
	 * 
	 ******************************************************************************************************************/
	public String convertTimeToDisplayAmPm(String storableTime)
	{
		String	displayableTime;

		/*
		 * Convert storable time to displayable date. Use displayable date to convert to am/pm time.
		 */
		displayableTime = convertDateToDisplay(storableTime);
		// The first 10 characters are MM/DD/YYYY only when the date reordering applied. A null
		// storableTime yields "" here, so storableTime.length() below is never reached with null.
		if (displayableTime.length() >= 10)
		{
			displayableTime = displayableTime.substring(0, 10);

			if (storableTime.length() >= 19)
			{
				int hour;
				String ampm = "am";

				// Expects YYYY-MM-DD HH:MM:SS, with the hour at positions 11-12; parseInt throws
				// NumberFormatException if those are not digits. "00:05:09" gives "12:05:09 am",
				// 12 stays "12 ... pm", and 13 becomes "1 ... pm". The hour is not zero padded,
				// and anything after the seconds is dropped.
				hour = Integer.parseInt(storableTime.substring(11, 13));
				if (hour <= 11)
				{
					if (hour == 0)
						hour = 12;
				}
				else
				{
					ampm = "pm";
					if (hour > 12)
						hour = hour - 12;
				}

				displayableTime = displayableTime + " " + hour + storableTime.substring(13, 19) + " " + ampm;
			}
		}

		return displayableTime;
	}

	/******************************************************************************************************************
	 * 
	 * Convert a database storable date to a displayable date.
	 * 
	 ******************************************************************************************************************/
	public String convertDateToDisplay(String storableDate)
	{
		// Only the '-' at positions 4 and 7 is tested; any string of 10 or more characters with
		// those dashes is rearranged.
		String	displayableDate = storableDate;

		/*
		 * Ensure storable date is not null.
		 */
		if (displayableDate == null)
			displayableDate = "";

		/*
		 * Pass through any values that are not in the expected format, i.e. YYYY-MM-DD (e.g 2007-11-26).
		 */
		if (displayableDate.length() >= 10 && displayableDate.charAt(4) == '-' && displayableDate.charAt(7) == '-')
		{
			/*
			 * Arrange the date to be MM/DD/YYYY (e.g. 11/26/2007).
			 */
			displayableDate = displayableDate.substring(5, 7) + "/" + // MM
					displayableDate.substring(8, 10) + "/" + // DD
					displayableDate.substring(0, 4) + // YYYY
					displayableDate.substring(10); // Everything else such as a time portion.
		}

		return displayableDate;
	}

	/******************************************************************************************************************
	 * 
	 * Convert a string to a safely-outputtable HTML string by using HTML literals. Newlines become the <BR> element
	 * and the [<][>][&][""] characters are replaced by their HTML literals.
	 * 
	 ******************************************************************************************************************/
	public static String htmlLiteral(String string)
	{
		String	unescapedHtmlString;
		StringBuilder	htmlString;

		/*
		 * If the html is NULL then ensure it is at a minimum set to 0 length.
		 */
		if (string == null)
			return "";

		unescapedHtmlString = string;

		/*
		 * Process all characters and replace special characters with HTML literals.
		 */
		htmlString = new StringBuilder(unescapedHtmlString);
		// Replacements are made in place. Each branch advances the index by exactly the length of
		// the inserted text, so the '&' of an inserted entity is not escaped again; a changed
		// replacement needs a matching increment. "a<b" becomes "a&lt;b".
		for (int index = 0;index < htmlString.length();)
		{
			char character = htmlString.charAt(index);

			if (character == '\n')
			{
				htmlString.replace(index, index + 1, "<br>");
				index += 4;
			}
			else if (character == '<')
			{
				htmlString.replace(index, index + 1, "&lt;");
				index += 4;
			}
			else if (character == '>')
			{
				htmlString.replace(index, index + 1, "&gt;");
				index += 4;
			}
			else if (character == '&')
			{
				htmlString.replace(index, index + 1, "&amp;");
				index += 5;
			}
			else if (character == '"')
			{
				htmlString.replace(index, index + 1, "&quot;");
				index += 6;
			}
			else
				index++;
		}

		return htmlString.toString();
	}

	/***********************************************************************************
	 * 
	 * Convert a string into a JavaScript-encoded string. Special characters are backslash encoded.
	 * At least enough characters need to be encoded such that the client does not consider a
	 * termination quote or newline to be encountered and therefore finds the string unterminated.
	 * 
	 ***********************************************************************************/
	public static String javaScriptLiteral(String requestString)
	{
		StringBuilder javaScriptLiteral = new StringBuilder();

		/***********************************************************************************
		 * 
		 * Encode the request string.
		 * 
		 ***********************************************************************************/
		if (requestString != null)
		{
			// The output is always printable ASCII. Characters outside ' '..'~' other than \n, \r,
			// \t and \f, including all non-ASCII text, become '~'.
			for (int index = 0; index < requestString.length(); index++)
			{
				char c = requestString.charAt(index);
				// This test must come before the printable-range test: ' and \ both lie between '
				// ' and '~' and would otherwise pass through unescaped. "it's" becomes "it\'s".
				if (c == '\'' || c == '\\')
				{
					/*
					 * Encode ' and \ which are significant JavaScript delimiters or terminators.
					 */
					javaScriptLiteral.append("\\");
					javaScriptLiteral.append(c);
				}
				else if (c >= ' ' && c <= '~')
				{
					/*
					 * Printable alpha, numeric, and special characters are
					 * passed through unchanged.
					 */
					javaScriptLiteral.append(c);
				}
				else if (c == '\n')
				{
					/*
					 * Encode newline so that it does not terminate string.
					 */
					javaScriptLiteral.append("\\n");
				}
				else if (c == '\r')
				{
					/*
					 * Encode return so that it does not terminate string.
					 */
					javaScriptLiteral.append("\\r");
				}
				else if (c == '\t')
				{
					/*
					 * Encode tab conventionally so that it does not terminate string.
					 */
					javaScriptLiteral.append("\\t");
				}
				else if (c == '\f')
				{
					/*
					 * Encode form feed conventionally so that it does not terminate string.
					 */
					javaScriptLiteral.append("\\f");
				}
				else
				{
					/*
					 * Encode all non-printable characters as ~ to guarantee
					 * that they will not be considered significant delimiters
					 * or terminators.
					 */
					javaScriptLiteral.append('~');
				}
			}
		}

		return javaScriptLiteral.toString();
	}

	/***********************************************************************************
	 * 
	 * Convert a string into a URL-encoded string. Special characters are %XX encoded.
	 * 
	 * Valid characters that do not get encoded: A-Z a-z 0-9 - . _ ~
	 * 
	 ***********************************************************************************/
	public static String urlLiteral(String requestString)
	{
		StringBuilder builder;

		if (requestString == null)
			return "";

		builder = new StringBuilder(requestString);
		for (int index = 0;index < builder.length();)
		{
			char c = builder.charAt(index);

			if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')
			{
				index++;
			}
			else
			{
				switch (c)
				{
					
				case '-':
				case '.':
				case '_':
				case '~':
					
					index++;
					// The continue skips the encoding below for these four unreserved marks.
					continue;
				}

				// Remaining ASCII characters, control characters included, become %XX in
				// upper-case hex padded to two digits: ' ' gives "%20", '/' gives "%2F", '\n'
				// gives "%0A". Every character above '~' becomes "%20".
				if (c >= 0 && c <= '~')
				{
					String hexString = Integer.toHexString(c).toUpperCase();
					if (hexString.length() == 1)
						hexString = "%0" + hexString;
					else
						hexString = "%" + hexString;

					builder.replace(index, index + 1, hexString);
					// Skipping the three inserted characters keeps the '%' just written from being
					// encoded again as "%25".
					index = index + 3;
				}
				else
				{
					builder.replace(index, index + 1, "%20");
					index = index + 3;
				}
			}
		}

		return builder.toString();
	}
}
