/*
 * The asset shown by the copy, create and disassemble screens; those beans only carry it.
 */
package com.ralbevex.services.ui.beans;

public class UIAssetBean {
}
