package com.prirezo.script;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A monetary amount stored as pennies.
 */
public class Money implements Comparable<Money>
{
	/**
	 * The minimum value in pennies
	 */
	public static final long  MIN_PENNIES_VALUE = -9007199254740991L;

	/**
	 * The maximum value in pennies
	 */
	public static final long  MAX_PENNIES_VALUE = 9007199254740991L;

	/**
	 * The minimum value that can be exactly represented as a double
	 */
	private static final double MIN_DOUBLE_VALUE = -9007199254740991.0d;

	/**
	 * The maximum value that can be exactly represented as a double
	 */
	private static final double MAX_DOUBLE_VALUE = 9007199254740991.0d;

	/**
	 * Always kept within MIN_PENNIES_VALUE..MAX_PENNIES_VALUE, which is plus or minus (2^53 - 1).
	 * The constructors, setPennies, add, subtract and fromKeyBridgeString all enforce this range,
	 * so every amount converts to a double exactly.
	 */
	private long          amount;

	/**
	 * The constructor for Money for a value of zero.
	 */
	public Money()
	{
		this.amount = 0L;
	}

	/**
	 * The constructor for Money that is initialized from a KeyBridge external format
	 * string.
	 * @param keyBridgeString Money string in KeyBridge external format.
	 * @exception ScriptException If the input string does not contain a KeyBridge
	 *     format money string.
	 */
	public Money (final String keyBridgeString) throws ScriptException
	{
		// A null string leaves the value at zero without throwing. Only a non-null string that
		// fails to parse throws.
		this.amount = 0L;
		if (keyBridgeString != null)
		{
			if (!this.fromKeyBridgeString(keyBridgeString))
			{
				throw new ScriptException("Invalid String to Money conversion");
			}
		}
	}

	/**
	 * The constructor for Money that is initialized from a pennies value.
	 * @param pennies The pennies value that initializes the Money.
	 */
	public Money (final long pennies)
	{
		// Out-of-range pennies are clamped rather than rejected. fromKeyBridgeString rejects
		// out-of-range values instead.
		if (pennies < MIN_PENNIES_VALUE)
		{
			this.amount = MIN_PENNIES_VALUE;
		}
		else if (pennies > MAX_PENNIES_VALUE)
		{
			this.amount = MAX_PENNIES_VALUE;
		}
		else
		{
			this.amount = pennies;
		}
	}

	/**
	 * The constructor for Money that is initialized from a Money value.
	 * @param money The money argument that initializes the Money.
	 */
	public Money (final Money money)
	{
		this.amount = money.amount;
	}

	/**
	 * Converts the Money into KeyBridge external format money string.
	 * @return The money as a KeyBridge external format string.
	 */
	@Override
	public String toString()
	{
		return this.toKeyBridgeString();
	}

	/**
	 * Converts the Money into KeyBridge external format money string.
	 * @return The money as a KeyBridge external format string.
	 */
	public final String toKeyBridgeString ()
	{
		String		keyBridgeMoney;

		if (this.amount == 0L)
		{
			keyBridgeMoney = "0.00";
		}
		else
		{
			String		sign;
			long		pennies;
			sign = "";
			pennies = this.amount;
			// Negating cannot overflow because the amount is at least -(2^53 - 1). For example, -5
			// becomes sign "-" and pennies 5.
			if (pennies < 0L)
			{
				sign = "-";
				pennies = -pennies;
			}

			String		valueString;
			int			valueSize;
			valueString = String.valueOf(pennies);
			valueSize = valueString.length();
			// Pads so there is always one integer digit and two fraction digits. For example, 7
			// gives "0.07", 42 gives "0.42" and 12345 gives "123.45".
			if (valueSize == 1)
			{
				keyBridgeMoney = sign + "0.0" + valueString;
			}
			else if (valueSize == 2)
			{
				keyBridgeMoney = sign + "0." + valueString;
			}
			else
			{
				keyBridgeMoney = sign + valueString.substring(0, valueSize - 2) + "." + valueString.substring(valueSize - 2);
			}
		}

		return keyBridgeMoney;
	}

	/**
	 * Loads the Money from a KeyBridge format numeric string.
	 * @param keyBridgeString The KeyBridge format numeric string.
	 * @return True if the Money was loaded without error.
	 */
	public boolean fromString (final String keyBridgeString)
	{
		return this.fromKeyBridgeString(keyBridgeString);
	}

	/**
	 * Loads the Money from a KeyBridge external format money string.
	 * @param keyBridgeString The KeyBridge external format money string.
	 * @return True if the Money was loaded without error.
	 */
	public final boolean fromKeyBridgeString (final String keyBridgeString)
	{
		boolean		error;

		error = false;
		// Reset first so that any failure leaves the Money at zero rather than at its previous
		// amount.
		this.amount = 0L;

		if (keyBridgeString != null)
		{
			String		keyBridgeMoney;
			int			valueSize;
			valueSize = keyBridgeString.length();
			// The '.' must be third from the end, with at least one character before it. "1.23"
			// and "-.23" pass; "12.3", ".23" and "123" fail.
			if (valueSize < 4 || !keyBridgeString.substring(valueSize - 3, valueSize - 2).equals("."))
			{
				error = true;
			}
			else
			{
				try
				{
					// Removing the dot yields pennies directly: "-12.34" becomes "-1234", which is
					// -1234. A second '.' or any other non-digit makes Long.valueOf throw, so the
					// method returns false.
					keyBridgeMoney = keyBridgeString.substring(0, valueSize - 3) + keyBridgeString.substring(valueSize - 2);
					long	pennies;
					pennies = Long.valueOf(keyBridgeMoney);
					// Values outside the range make the load fail and leave the amount at zero.
					if (pennies < MIN_PENNIES_VALUE || (pennies > MAX_PENNIES_VALUE))
					{
						error = true;
					}
					else
					{
						this.amount = pennies;
					}

				}
				catch (NumberFormatException e)
				{
					error = true;
				}
			}

		}
		else
		{
			error = true;
		}

		return !error;
	}


	/**
	 * Adds a value to the existing Money.
	 * @param value The money amount to add to the existing Money value.
	 * @return This object.
	 */
	public Money add (final Money value)
	{
		// The sum is done in double so that it cannot wrap the way long addition can. Both
		// operands are within plus or minus (2^53 - 1), so any in-range result is exact and
		// anything beyond is clamped. Modifies this object and returns it so calls can be chained.
		double		testRange = (double)this.amount + value.amount;
		if (testRange < MIN_DOUBLE_VALUE)
		{
			this.amount = MIN_PENNIES_VALUE;
		}
		else if (testRange > MAX_DOUBLE_VALUE)
		{
			this.amount = MAX_PENNIES_VALUE;
		}
		else
		{
			this.amount = (long)testRange;
		}

		return this;
	}

	/**
	 * Subtracts a value from the existing Money.
	 * @param value The money amount to subtract from the existing Money value.
	 * @return This object.
	 */
	public Money subtract (final Money value)
	{
		// Same double-based range check as add. An in-range difference is exact and anything
		// beyond is clamped.
		double		testRange = (double)this.amount - value.amount;
		if (testRange < MIN_DOUBLE_VALUE)
		{
			this.amount = MIN_PENNIES_VALUE;
		}
		else if (testRange > MAX_DOUBLE_VALUE)
		{
			this.amount = MAX_PENNIES_VALUE;
		}
		else
		{
			this.amount = (long)testRange;
		}

		return this;
	}

	/**
	 * Indicates whether the money value is negative.
	 * @return True if the money value is negative.
	 */
	public boolean isNegative ()
	{
		return (this.amount < 0L);
	}

	/**
	 * Indicates whether the money value is positive.
	 * @return True if the money value is positive.
	 */
	public boolean isPositive ()
	{
		return (this.amount > 0L);
	}

	/**
	 * Indicates whether the money value is zero.
	 * @return True if the money value is zero.
	 */
	public boolean isZero ()
	{
		return (this.amount == 0L);
	}

	/**
	 * Indicates whether two Money values are equal.
	 * @param value The money value to check for equality.
	 * @return True if the Money values are equal.
	 */
	public boolean equals (final Money value)
	{
		// Chosen at compile time when the argument's static type is Money. Gives the same result
		// as equals(Object).
		if (value == null)
		{
			return false;
		}
		else
		{
			return (this.amount == value.amount);
		}
	}

	/**
	 * Indicates whether two Money values are equal.
	 * @param obj The money value to check for equality.
	 * @return True if the Money values are equal.
	 */
	@Override
	public boolean equals (final Object obj)
	{
		if (!(obj instanceof Money))
		{
			return false;
		}
		else
		{
			return (this.amount == ((Money)obj).amount);
		}
	}

	/**
	 * Obtains the hash code for this Money object.
	 * @return The Money object hash code.
	 */
	@Override
	public int hashCode ()
	{
		// Same folding as Long.hashCode, so equal amounts always hash alike, as equals requires.
		return (int)(amount ^ (amount >>> 32));
	}

	/**
	 * Compares two Money objects and returns an integer value indicating the results of the comparison.
	 * @param value The value to compare to the current value.
	 * @return Returns -1 if less than the value, 0 if equal to the value, and +1 if greater than the value.
	 */
	@Override
	public int compareTo (final Money value)
	{
		return (this.amount < value.amount ? -1 : (this.amount > value.amount ? 1 : 0));
	}

	/**
	 * Indicates whether a Money value is less than another Money value.
	 * @param value The value to compare to check for less than.
	 * @return True if the current value is less than the other value.
	 */
	public boolean isLessThan (final Money value)
	{
		return (this.amount < value.amount);
	}

	/**
	 * Indicates whether a Money value is less than or equal to another Money value.
	 * @param value The value to compare to check for less than or equal to.
	 * @return True if the current value is less than or equal to the other value.
	 */
	public boolean isLessThanOrEqualTo (final Money value)
	{
		return (this.amount <= value.amount);
	}

	/**
	 * Indicates whether a Money value is greater than another Money value.
	 * @param value The value to compare to check for greater than.
	 * @return True if the current value is greater than the other value.
	 */
	public boolean isGreaterThan (final Money value)
	{
		return (this.amount > value.amount);
	}

	/**
	 * Indicates whether a Money value is greater than or equal to another Money value.
	 * @param value The value to compare to check for greater than or equal to.
	 * @return True if the current value is greater than or equal to the other value.
	 */
	public boolean isGreaterThanOrEqualTo (final Money value)
	{
		return (this.amount >= value.amount);
	}

	/**
	 * Obtains an approximate ratio of two money values.
	 * @param value The denominator value for the ratio calculation.
	 * @return The ratio value of the numerator versus the denominator.
	 */
	public double getRatioDouble (final Money value)
	{
		// The denominator is not checked. A zero denominator gives Infinity, or NaN when both
		// amounts are zero.
		return (double)this.amount / (double)value.amount;
	}

	/**
	 * Obtains the pennies value of the money object.
	 * @return The pennies amount of the money object.
	 */
	public long getPennies()
	{
		return this.amount;
	}

	/**
	 * Sets the pennies value of the money object.  Values outside the pennies range are
	 * clamped to the minimum or maximum pennies value.
	 * @param pennies  The pennies amount to set the money object.
	 */
	public void setPennies (final long pennies)
	{
		if (pennies < MIN_PENNIES_VALUE)
		{
			this.amount = MIN_PENNIES_VALUE;
		}
		else if (pennies > MAX_PENNIES_VALUE)
		{
			this.amount = MAX_PENNIES_VALUE;
		}
		else
		{
			this.amount = pennies;
		}
	}

	/**
	 * Obtains a Money from a column in a JDBC ResultSet.
	 * @param resultSet The JDBC ResultSet containing the row to parse.
	 * @param columnIndex The 1-based index of the column in the row to parse.
	 * @return The Money from the ResultSet row.
	 * @exception SQLException If the column does not contain a Money.
	 */
	public static Money get (ResultSet resultSet, int columnIndex) throws SQLException
	{
		Money			newMoney;
		newMoney = new Money();

		String			sqlString;
		sqlString = resultSet.getString(columnIndex);
		// An SQL NULL yields a zero Money rather than an error.
		if (sqlString != null)
		{
			if (!newMoney.fromKeyBridgeString(sqlString))
			{
				throw new SQLException("Column does not contain a Money value");
			}
		}

		return newMoney;
	}

	/**
	 * Binds the Money to a parameter index in a JDBC PreparedStatement.
	 * @param preparedStatement The PreparedStatement to receive the Money parameter.
	 * @param parameterIndex The parameter index to receive the Money.
	 * @exception SQLException If it is not legal to set the parameter to a string.
	 */
	public void set (PreparedStatement preparedStatement, int parameterIndex) throws SQLException
	{
		// Bound as text in the same format that get() parses, for example "-0.05".
		preparedStatement.setString(parameterIndex, this.toKeyBridgeString());
	}

}
