/*
 * Unchecked exception with no message or fields of its own.
 */
package com.fenlenex.extendedandroidasynchttp;

public class PlatformErrorException extends RuntimeException
{
	private static final long serialVersionUID = -328561043291066074L;
}
