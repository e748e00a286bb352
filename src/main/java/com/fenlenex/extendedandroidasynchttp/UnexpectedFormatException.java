/*
 * Unchecked exception thrown by the default parsers and for unmatched body types.
 */
package com.fenlenex.extendedandroidasynchttp;

public class UnexpectedFormatException extends RuntimeException
{
	private static final long serialVersionUID = -3225663558805216611L;
}
