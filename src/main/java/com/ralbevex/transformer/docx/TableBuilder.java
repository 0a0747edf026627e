/*
 * Collects HTML text for a table in a string buffer. append adds to the buffer, reset discards
 * everything collected so far, and toString returns the current contents.
 */
package com.ralbevex.transformer.docx;

public class TableBuilder {

	StringBuilder builder = null;
	
	public TableBuilder() {
		this.builder = new StringBuilder();
	}

	public void append(String text){
		this.builder.append(text);
	}
	
	public void reset(){
		// A new buffer replaces the old one, so strings previously returned by toString are
		// unaffected.
		this.builder = new StringBuilder();
	}
	
	
	
	public static void main(String args[]) {

	}

	public String toString() {
		return this.builder.toString();
	}
}
