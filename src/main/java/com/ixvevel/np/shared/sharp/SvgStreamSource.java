/*
 * SvgDocument subclass whose stream hooks throw AbstractMethodError; calling them without an
 * override fails.
 */
package com.ixvevel.np.shared.sharp;

import java.io.InputStream;

class SvgStreamSource extends SvgDocument
{
	protected InputStream openStream()
	{
		throw new AbstractMethodError();
	}

	protected void readStream(InputStream stream)
	{
		throw new AbstractMethodError();
	}

	protected SvgStreamSource()
	{
	}
}
