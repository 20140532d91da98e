/*
 * Callback receiving an object and a flag constant naming the item change.
 */
package com.elvatix.interfaces;

public interface CallItemChangeInterface {
	int ITEM_CHANGE_INIT_END = 0;
	int ITEM_CHANGE_ADD = 1;
	int ITEM_CHANGE_DELETE = 2;
	int ITEM_CHANGE_INFO = 3;
	int ITEM_CHANGE_CLEANED = 4;
	public void method(Object object, int Flag);
}
