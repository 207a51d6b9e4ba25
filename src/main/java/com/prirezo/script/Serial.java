/*
 * Holds a positive long database key in which zero stands for a null value. Text is parsed by
 * fromKeyBridgeString, which takes null or empty text as null and rejects text that is not a
 * number or is not positive. get reads a column as a string and parses it the same way. set binds
 * zero as SQL NULL.
 */
package com.prirezo.script;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Represents a database serial value.
 * 
 * If serial value is null, then the val field
 * contains a zero.
 */
public class Serial implements Comparable<Serial>
{
	private long				val								= 0;

	public Serial()
	{
	}

	public Serial(String strVal)
			throws ScriptException
	{
		// A null string skips parsing and leaves the value zero, while an empty string parses
		// successfully as null.
		if (strVal != null && !fromKeyBridgeString(strVal))
		{
			throw new ScriptException("Invalid String to Serial conversion");
		}
	}

	public Serial(Serial serial)
	{
		val = serial.val;
	}

	public boolean equals(Serial serial)
	{
		if (serial == null)
		{
			return false;
		}

		return val == serial.val;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Serial)
		{
			return val == ((Serial) obj).val;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Folds the high 32 bits into the low 32 bits, so equal values always hash alike.
		return (int) (val ^ (val >>> 32));
	}

	@Override
	public int compareTo(Serial serial)
	{
		return val < serial.val ? -1 : val > serial.val ? 1 : 0;
	}

	public boolean isNull()
	{
		return val == 0;
	}

	@Override
	public String toString()
	{
		return toKeyBridgeString();
	}

	public final String toKeyBridgeString()
	{
		// Zero is written as an empty string, which fromKeyBridgeString reads back as null, so the
		// round trip holds.
		return (val != 0) ? String.valueOf(val) : "";
	}

	public boolean fromString(String strVal)
	{
		return fromKeyBridgeString(strVal);
	}

	public final boolean fromKeyBridgeString(String strVal)
	{
		boolean ok = false;

		// The value is reset first so that a failed parse leaves a null serial and not the old
		// value; for example "abc" throws NumberFormatException and gives 0 and false, and "-5"
		// sets -5, is reset to 0 and gives false.
		val = 0;

		if (strVal != null && !strVal.isEmpty())
		{
			try
			{
				val = Long.valueOf(strVal);
				if (val <= 0)
				{
					val = 0;
				}
				else
				{
					ok = true;
				}
			}
			catch (NumberFormatException ex)
			{
			}
		}
		else
		{
			ok = true;
		}

		return ok;
	}

	public static Serial get(ResultSet result, int columnNumber)
			throws SQLException
	{
		Serial serial = new Serial();
		// getString returns null for SQL NULL, which leaves the serial null instead of failing.
		String strVal = result.getString(columnNumber);
		if (strVal != null && !serial.fromKeyBridgeString(strVal))
		{
			throw new SQLException("Column does not contain a Serial value");
		}
		return serial;
	}

	public void set(PreparedStatement statement, int parameterIndex)
			throws SQLException
	{
		// A null serial is bound as SQL NULL, not as 0.
		if (val == 0)
		{
			statement.setNull(parameterIndex, Types.BIGINT);
		}
		else
		{
			statement.setLong(parameterIndex, val);
		}
	}
}
