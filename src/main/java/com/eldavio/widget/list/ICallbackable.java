/*
 * Declares one callback that takes a list position and an integer state.
 */
package com.eldavio.widget.list;

public interface ICallbackable {

	public void callback(int position, int state);
}
