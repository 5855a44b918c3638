package com.zallabex.phone.Base;

import java.util.Objects;

public interface Function {
	/**
	 * Single-method callback taking one argument.
	 */
	void RunFunction(Objects s);
}
