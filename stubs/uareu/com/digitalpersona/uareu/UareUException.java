/*
 * STAND-IN for the proprietary DigitalPersona U.are.U SDK, which no registry serves.
 */
package com.digitalpersona.uareu;

public class UareUException extends Exception {

	public UareUException(String message) {
		super(message);
	}
}
