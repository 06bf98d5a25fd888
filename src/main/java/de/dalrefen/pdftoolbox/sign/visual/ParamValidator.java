/*
 * Checks a parameter for null. A non-null value yields false. A null value yields true after a
 * trace log only when the level is WARNING; with SEVERE it throws InvalidParameterException naming
 * the parameter and method, and with any other level it throws a generic
 * InvalidParameterException.
 */
package de.dalrefen.pdftoolbox.sign.visual;

import java.security.InvalidParameterException;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamValidator {

	private static final Logger LOGGER = LoggerFactory.getLogger(ParamValidator.class.getName());

	public static boolean isNull(Object o, Class<?> callClazz, String method, String paramName, Level level){
		if(o == null){

			String message = "The parameter " + paramName + " has value 'NULL' in " + method + ".";

			if(Level.WARNING.equals(level)){
				LOGGER.trace(message);
				return true;
			}
			else if(Level.SEVERE.equals(level)){
				throw new InvalidParameterException(message);
			}
			else{
				throw new InvalidParameterException("An error occured in the ParamValidator.");
			}
		}
		return false;
	}
}
