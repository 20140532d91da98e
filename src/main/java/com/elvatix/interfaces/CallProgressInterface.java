package com.elvatix.interfaces;

/**
 * Progress callback carrying a name, a total and the progress towards it.
 */
public interface CallProgressInterface {
	public void method(String name, int total, int progress);
}
