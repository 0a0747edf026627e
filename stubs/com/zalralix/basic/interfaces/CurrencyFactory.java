/*
 * Stand-in for the host content server's money value (the host is not here): a number, with a
 * leading currency sign and the thousands separators (',') dropped.
 */
package com.zalralix.basic.interfaces;

import java.math.BigDecimal;

public class CurrencyFactory {

	public static ICurrency newCurrency() {
		return new ICurrency() {
			public void setISO(String iso) {
			}

			public void setSeparator(int separator) {
			}

			public BigDecimal convertFromCurrency(String text) {
				String s = text.trim();
				if (s.startsWith("$"))
					s = s.substring(1);
				return new BigDecimal(s.replace(",", ""));
			}
		};
	}
}
