/*
 * Unchecked exception that wraps another throwable as its cause.
 */
package com.ixvevel.np.shared.sharp;

public class SvgParseException extends RuntimeException
{
	public SvgParseException(Throwable t)
	{
		super(t);
	}
}
