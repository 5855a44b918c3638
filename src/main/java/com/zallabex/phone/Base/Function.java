/*
 * Callback type with one method that takes an untyped argument.
 */
package com.zallabex.phone.Base;

public interface Function {
	void RunFunction(Object s);
}
