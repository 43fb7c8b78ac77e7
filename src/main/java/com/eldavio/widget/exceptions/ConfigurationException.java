/*
 * Reports a setting whose default value has a different type from the one requested; only the
 * static factory below can build one.
 */
package com.eldavio.widget.exceptions;

import com.eldavio.widget.config.ConfigurationKey;

import java.text.MessageFormat;

public class ConfigurationException extends Exception {
	
	private static final long serialVersionUID = 1L;

	private static final String WRONG_DEFAULT_VALUE_FORMAT_MESSAGE = "Wrong default value format {0}, excpected {1} for the key {2}";

	private ConfigurationException(String message) {
		super(message);
	}

	/**
	 * Fills {0} with the default's simple class name or null, {1} with the expected type and {2}
	 * with the key, for example Integer, Boolean and theme_index_.
	 */
	public static ConfigurationException WrongDefaultValueFormatException(ConfigurationKey key, Class<?> expectedClass) {
		String message = MessageFormat.format(WRONG_DEFAULT_VALUE_FORMAT_MESSAGE,
				key.getDefaultValue() == null ? "null" : key.getDefaultValue().getClass().getSimpleName(),
				expectedClass.getSimpleName(), key.getKey());
		return new ConfigurationException(message);
	}
}
