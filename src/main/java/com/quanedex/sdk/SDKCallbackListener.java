/*
 * Abstract callback that receives an int code and a payload of type T.
 */
package com.quanedex.sdk;

public abstract class SDKCallbackListener<T> {
	public abstract void callback(int code, T data);
}
