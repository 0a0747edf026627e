/*
 * Stand-in for the host content server's money value (the host is not here).
 */
package com.zalralix.basic.interfaces;

import java.math.BigDecimal;

public interface ICurrency {

	void setISO(String iso);

	void setSeparator(int separator);

	/** The amount of a money text; NumberFormatException when it is none. */
	BigDecimal convertFromCurrency(String text);
}
