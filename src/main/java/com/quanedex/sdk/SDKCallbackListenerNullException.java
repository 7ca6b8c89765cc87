/*
 * Checked exception whose four constructors each pass their arguments straight to Exception.
 */
package com.quanedex.sdk;

public class SDKCallbackListenerNullException extends Exception {
	/**
	 * A fixed serialVersionUID keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 721632027527884316L;

	public SDKCallbackListenerNullException(String paramString,
			Throwable paramThrowable) {
		super(paramString, paramThrowable);
	}

	public SDKCallbackListenerNullException(String paramString) {
		super(paramString);
	}

	public SDKCallbackListenerNullException(Throwable paramThrowable) {
		super(paramThrowable);
	}

	public SDKCallbackListenerNullException() {
		super();
	}
}
