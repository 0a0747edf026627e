/*
 * The two directions of a transformer property, as the registry's enum converter reads them
 * (see Constants.IMPORT and EXPORT).
 */
package com.ralbevex.transformer.common;

import oracle.javatools.annotations.Exported;

@Exported
public enum TransformType {
	IMPORT, EXPORT
}
