package com.prirezo.script;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A rate that is a base-10 number normalized to at least 3 decimal positions.
 */
public class Rate 
{
	/**
	 * Rate conversion string that is normalized as a decimal number to 3 positions.
	 */
	private String		val;	

	/**
	 * Rate constructor.  Default initial value is zero.
	 */
	public Rate()
	{
		// val always has an optional leading '-', at least one integer digit and at least three
		// fraction digits, with no leading integer zeros and no zeros after the third fraction
		// digit. Zero is always "0.000", so equal values have equal strings.
		this.val = "0.000";
	}
	
	/**
	 * Rate constructor with a string initial value.  Creates a rate string from the
	 * string input normalized as a decimal number to 3 positions.
	 * @param keyBridgeString The KeyBridge format string value for the rate.
	 * @exception ScriptException If the input string does not contain a KeyBridge 
	 * 	format rate string.
	 */
	public Rate (final String keyBridgeString) throws ScriptException
	{
		this.val = "0.000";
		if (keyBridgeString != null)
		{
			if (!this.fromKeyBridgeString(keyBridgeString))
			{
				throw new ScriptException("Invalid String to Rate conversion");
			}
		}
	}

	/**
	 * Rate copy constructor.
	 * @param other The other Rate object to copy.
	 */
	public Rate (Rate other)
	{
		this.val = other.val;
	}

	/**
	 * Obtains the rate as a KeyBridge external format number string.
	 * @return The rate as a KeyBridge external format string.
	 */
	@Override
	public String toString()
	{
		return this.toKeyBridgeString();
	}

	/**
	 * Obtains the rate as a KeyBridge external format number string.
	 * @return The rate as a KeyBridge external format string.
	 */
	public final String toKeyBridgeString()
	{
		return this.val;
	}

	/**
	 * Loads the Rate from a KeyBridge format numeric string.
	 * @param keyBridgeString The KeyBridge format numeric string.
	 * @return True if the Rate was loaded without error.
	 */
	public boolean fromString(final String keyBridgeString)
	{
		return this.fromKeyBridgeString(keyBridgeString);
	}

	/**
	 * Loads the Rate from a KeyBridge format numeric string.
	 * @param keyBridgeString The KeyBridge format numeric string.
	 * @return True if the Rate was loaded without error.
	 */
	public final boolean fromKeyBridgeString(final String keyBridgeString)
	{
		boolean			errorFlag;

		errorFlag = false;
		// Reset first so that a failed parse leaves the rate at zero.
		this.val = "0.000";

		if (keyBridgeString != null)
		{
			int			exponent;
			int			fractionSize = 0;
			String		mantissaString;
			exponent = keyBridgeString.indexOf('.');
			if (exponent < 0)
			{
				mantissaString = keyBridgeString;
			}
			else
			{
				fractionSize = keyBridgeString.length() - exponent - 1;
				mantissaString = keyBridgeString.substring(0, exponent) + keyBridgeString.substring(exponent + 1);
				// Zeros are trimmed before Long.valueOf, so a long tail of zeros cannot overflow
				// the long. The loop stops at the first non-zero digit, which keeps "1.23450" as
				// "1.2345".
				int		mantissaSize;
				mantissaSize = mantissaString.length();
				// Drop trailing zeros beyond the third decimal position
				while (fractionSize > 3)
				{
					if (mantissaString.charAt(mantissaSize - 1) != '0')
					{
						break;		// Break out of loop
					}

					--mantissaSize;
					--fractionSize;
				}

				if (mantissaSize < mantissaString.length())
				{
					mantissaString = mantissaString.substring(0, mantissaSize);
				}
			}

			try
			{
				long 		value;
				value = Long.valueOf(mantissaString);
				String		sign;
				sign = "";
				// The sign is split off so that padding zeros go after the '-'. A "-0" input
				// normalizes to "0.000", not "-0.000".
				if (value < 0)
				{
					sign = "-";
					value = -value;
				}

				String		exponentString;
				exponentString = String.valueOf(value);
				// Pads to three fraction digits. For example, "5.25" gives mantissa 525, which
				// becomes "5250" with three fraction digits and then "5.250". "12" becomes
				// "12.000".
				while (fractionSize < 3)
				{
					exponentString = exponentString + "0";
					++fractionSize;
				}

				int			mantissaSize;
				mantissaSize = exponentString.length();
				// Adds leading zeros until there is at least one integer digit. For example,
				// "0.005" gives mantissa 5, which becomes "0005" and then "0.005".
				while (mantissaSize <= fractionSize)
				{
					exponentString = "0" + exponentString;
					++mantissaSize;
				}

				this.val = (sign + exponentString.substring(0, mantissaSize - fractionSize) + "." 
						+ exponentString.substring(mantissaSize - fractionSize));
			}
			catch (NumberFormatException e)
			{
				errorFlag = true;
			}
		}
		else
		{
			errorFlag = true;
		}

		return !errorFlag;
	}

	/**
	 * Indicates whether the rate string is negative.
	 * @return True if the rate is negative.
	 */
	public boolean isNegative ()
	{
		// Relies on the normalized form never being "-0.000".
		return (this.val.charAt(0) == '-');
	}

	/**
	 * Indicates whether the rate string is positive.
	 * @return True if the rate is positive.
	 */
	public boolean isPositive ()
	{
		return (this.val.charAt(0) != '-') && (!this.val.equals("0.000"));
	}

	/**
	 * Indicates whether the rate string is zero.
	 * @return True if the rate is zero.
	 */
	public boolean isZero ()
	{
		return (this.val.equals("0.000"));
	}

	/**
	 * Indicates whether two rates are equal.
	 * @param other The other rate operand to compare.
	 * @return True if the two rates are equal.
	 */
	public boolean equals(final Rate other)
	{
		if (other == null)
		{
			return false;
		}
		else
		{
			return this.val.equals(other.val);
		}
	}

	/**
	 * Compares an Object to the Rate where the method returns
	 * true if the object and the Rate object have the same value.
	 * @param obj The Object to compare against the Rate.
	 * @return True if the object and the Rate object have the same value.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (obj instanceof Rate)
		{
			return this.val.equals(((Rate)obj).val);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Obtains the hash code for this Rate object.
	 * @return The Rate object hash code.
	 */
	@Override
	public int hashCode()
	{
		return this.val.hashCode();
	}

	/**
	 * Obtains a Rate from a column in a JDBC ResultSet.
	 * @param resultSet The JDBC ResultSet containing the row to parse.
	 * @param columnIndex The 1-based index of the column in the row to parse.
	 * @return The Rate from the ResultSet row.
	 * @exception SQLException If the column does not contain a Rate.
	 */
	public static Rate get(ResultSet resultSet, int columnIndex) throws SQLException
	{
		Rate			newRate;
		newRate = new Rate();

		String			sqlString;
		sqlString = resultSet.getString(columnIndex);
		// An SQL NULL yields a zero rate rather than an error.
		if (sqlString != null)
		{
			if (!newRate.fromKeyBridgeString(sqlString))
			{
				throw new SQLException("Column does not contain a Rate value");
			}
		}

		return newRate;
	}

	/**
	 * Binds the Rate to a parameter index in a JDBC PreparedStatement.
	 * @param preparedStatement The PreparedStatement to receive the Rate parameter.
	 * @param parameterIndex The parameter index to receive the Rate.
	 * @exception SQLException If it is not legal to set the parameter to a string.
	 */
	public void set(PreparedStatement preparedStatement, int parameterIndex) throws SQLException
	{
		preparedStatement.setString(parameterIndex, this.toKeyBridgeString());
	}

}
