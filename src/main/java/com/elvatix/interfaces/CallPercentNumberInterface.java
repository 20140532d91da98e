/*
 * Single-method callback taking one boolean named isInit.
 */
package com.elvatix.interfaces;

public interface CallPercentNumberInterface {
	public void method(boolean isInit);
}
