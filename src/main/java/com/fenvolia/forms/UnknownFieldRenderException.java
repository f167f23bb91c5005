package com.fenvolia.forms;

/**
 * A checked exception, so callers must catch it or declare it.
 */
public class UnknownFieldRenderException extends Exception
{
	/**
	 * Keep this fixed unless the serialized form changes; a new value stops older serialized
	 * instances from deserializing.
	 */
	static final long serialVersionUID = 1;

	/**
	 * Constructs an <code>UnknownFieldRenderException</code> with
	 * <code>null</code> as its error detail message.
	 */
	public UnknownFieldRenderException()
	{
		super();
	}

	/**
	 * Constructs an <code>UnknownFieldRenderException</code> with the specified
	 * exception message.
	 *
	 * @param message
	 *          the exception message.
	 */
	public UnknownFieldRenderException(String message)
	{
		super(message);
	}

	/**
	 * Constructs an <code>UnknownFieldRenderException</code> with the specified
	 * exception message.
	 *
	 * @param message
	 *          the exception message.
	 * @param t
	 *          a nested exception to wrap.
	 */
	public UnknownFieldRenderException(String message, Throwable t)
	{
		super(message, t);
	}

	/**
	 * Constructs an <code>UnknownFieldRenderException</code> with the specified
	 * embedded throwable.
	 *
	 * @param t
	 *          a nested exception to wrap.
	 */
	public UnknownFieldRenderException(Throwable t)
	{
		super(t);
	}

}
