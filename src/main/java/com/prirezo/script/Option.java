package com.prirezo.script;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An option value.
 */
public class Option
{
	/**
	 * Neither field is ever null: every constructor and setter maps null to "". Equality and
	 * hashCode use only the code.
	 */
	private String	code;			// Option code
	private String	description;	// Description of option code

	/**
	 * The constructor for Option for an empty option code.
	 */
	public Option()
	{
		this.code = "";
		this.description = "";
	}

	/**
	 * The copy constructor for Option from an existing code.
	 * @param other The other Option from which to copy the option code.
	 */
	public Option(Option other)
	{
		this.code = other.code;
		this.description = other.description;
	}

	/**
	 * The constructor for Option for an option code.
	 * @param value The option code.
	 */
	public Option(final String value)
	{
		this.code = (value == null ? "" : value);
		this.description = "";
	}

	/**
	 * The constructor for Option for an option code and description.
	 * @param value The option code.
	 * @param desc The option description.
	 */
	public Option(final String value, final String desc)
	{
		this.code = (value == null ? "" : value);
		this.description = (desc == null ? "" : desc);
	}

	/**
	 * Converts the Option into KeyBridge external format option code string.
	 * @return The Option as a KeyBridge external format option code.
	 */
	@Override
	public String toString()
	{
		return this.toKeyBridgeString();
	}

	/**
	 * Converts the Option into KeyBridge external format option code string.
	 * @return The Option as a KeyBridge external format option code.
	 */
	public final String toKeyBridgeString()
	{
		return this.code;
	}

	/**
	 * Loads the Option from a KeyBridge format option code string.
	 * @param keyBridgeString The KeyBridge format option code string.
	 * @return True if the Option was loaded without error.
	 */
	public boolean fromString(final String keyBridgeString)
	{
		return this.fromKeyBridgeString(keyBridgeString);
	}

	/**
	 * Loads the Option from an option code string.
	 * @param keyBridgeString The external format string that represents the option code.
	 * @return True if the Option was successfully loaded.
	 */
	public final boolean fromKeyBridgeString(final String keyBridgeString)
	{
		boolean			errorFlag;

		errorFlag = false;
		// Both fields are cleared before the null check. A null input therefore leaves an empty
		// option and returns false, and a successful load also drops any earlier description.
		this.code = "";
		this.description = "";

		if (keyBridgeString != null)
		{
			this.code = keyBridgeString;
		}
		else
		{
			errorFlag = true;
		}

		return !errorFlag;		// Return status of conversion
	}

	/**
	 * Sets the option code value.
	 * @param value The option code value.
	 */
	public void setCode(final String value)
	{
		this.code = (value == null ? "" : value);
	}

	/**
	 * Obtains the option code value.
	 * @return The option code.
	 */
	public String getCode()
	{
		return this.code;
	}

	/**
	 * Compares this Option to a string to check for equality, where the method returns
	 * true if the string and the Option object have the same code.
	 * @param optionCode The option code to compare against the Option.
	 * @return True if the specified option code and the Option object have the same code.
	 */
	public boolean equals(final String optionCode)
	{
		// A null optionCode returns false, because String.equals returns false for null.
		return this.code.equals(optionCode);
	}

	/**
	 * Compares two Option objects to check for equality, where the method returns
	 * true if both objects have the same code.
	 * @param option The Option object to compare against the Option.
	 * @return True if the specified option code and the Option object have the same code.
	 */
	public boolean equals(final Option option)
	{
		if (option == null)
		{
			return false;
		}
		else
		{
			return this.code.equals(option.code);
		}
	}

	/**
	 * Compares an Object to the Option where the method returns
	 * true if the object and the Option object have the same code.
	 * @param obj The Object to compare against the Option.
	 * @return True if the object and the Option object have the same code.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (obj instanceof Option)
		{
			// The description is ignored. Two Options with the same code are equal even if their
			// descriptions differ, which keeps this consistent with hashCode.
			return this.code.equals(((Option)obj).code);
		}
		else
		{
			// Any other object is compared with the code string, so an Option with code "A" equals
			// "A". String.equals knows nothing of Option, so "A".equals(option) stays false.
			return this.code.equals(obj);
		}
	}

	/**
	 * Obtains the hash code for this Option object.
	 * @return The Option object hash code.
	 */
	@Override
	public int hashCode()
	{
		return this.code.hashCode();
	}

	/**
	 * Sets the option description value.
	 * @param value The option description value.
	 */
	public void setDescription(final String value)
	{
		this.description = (value == null ? "" : value);
	}

	/**
	 * Obtains the option description value.
	 * @return The option description.
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Obtains an Option from a column in a JDBC ResultSet.
	 * @param resultSet The JDBC ResultSet containing the row to parse.
	 * @param columnIndex The 1-based index of the column in the row to parse.
	 * @return The Option from the ResultSet row.
	 * @exception SQLException If the column cannot be read.
	 */
	public static Option get(ResultSet resultSet, int columnIndex) throws SQLException
	{
		Option			newOption;
		// An SQL NULL becomes an empty code through the constructor. The description is always
		// empty here.
		newOption = new Option(resultSet.getString(columnIndex));

		return newOption;
	}

	/**
	 * Binds the Option to a parameter index in a JDBC PreparedStatement.
	 * @param preparedStatement The PreparedStatement to receive the Option parameter.
	 * @param parameterIndex The parameter index to receive the Option.
	 * @exception SQLException If it is not legal to set the parameter to a string.
	 */
	public void set(PreparedStatement preparedStatement, int parameterIndex) throws SQLException
	{
		// Only the code is bound; the description is not stored.
		preparedStatement.setString(parameterIndex, this.toKeyBridgeString());
	}

}
