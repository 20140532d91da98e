package com.elvatix.interfaces;

/**
 * Progress callback carrying a name, a value and a max.
 */
public interface CallProgressInterface {
	public void method(String name, int value, int max);
}
