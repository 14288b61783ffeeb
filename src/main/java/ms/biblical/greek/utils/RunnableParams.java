/*
 * Lets code run as a Runnable read the object it was built with through params.
 */
package ms.biblical.greek.utils;

/**
 * A Runnable that carries the object given to its constructor in params.
 */
public abstract class RunnableParams implements Runnable {
	protected Object params;

	public RunnableParams(Object params) {
		this.params = params;
	}
}
