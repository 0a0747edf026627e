/*
 * A mutable holder describing one element call for CallElementUtil.callElement. It carries the
 * element name, optional arguments, the objects and lists to install before the call, and which
 * variables, objects or lists to copy back afterwards. callElement writes an error message into it
 * after the call. Only the element name is set by the constructor; all the other fields stay null
 * until their setters are called.
 */
package com.ralbevex.services.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import java.util.Map;

/**
 * Bean for providing information while calling an {@code element}.
 * 
 */

public class CallElementObject {

	/**
	 * {@code element} to call
	 */
	private String element;

	/**
	 * {@code arguments} required by the element. Optional
	 */
	private FTValList args;

	/**
	 * {@link IList} objects required at runtime.<br/>
	 * <code>e.g. ics.RegisterList(key, value)</code><br/>
	 * <strong>Note:</strong> {@code key} is the name with which the {@code value}
	 * needs to be registered.
	 */
	private Map<String, IList> inIcsLists;

	/**
	 * ICS objects needed to be set before element call.<br/>
	 * <code>e.g. ics.SetObj(key, value)</code><br/>
	 * <strong>Note:</strong> {@code key} is the name with which the {@code value} needs
	 * to be added.
	 */
	private Map<String, Object> inIcsObjects;

	/**
	 * Key value pair - {@code key} is the object/var/list name and value is the
	 * Type of the object/var/list. The object/var/list can be used by methods to get
	 * the desired data. <br/>
	 * <strong>Note:</strong>{@code value} can be either <code>var</code>,
	 * {@code list} or {@code obj}. Default is {@code var}.
	 */
	private Map<String, String> outIcsArgs;

	/**
	 * This is returned when any error occurs while calling the element.
	 */
	private String errorMessage;

	/**
	 * Stays null unless callElement found an error element after running the call; a value left
	 * from an earlier run is not cleared.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * The element name is the only required input; arguments and the in and out maps are optional.
	 */
	public CallElementObject(String element) {
		this.element = element;
	}

	/**
	 * @return element
	 */
	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	/**
	 * @return ICS Lists
	 */
	public Map<String, IList> getInIcsLists() {
		return inIcsLists;
	}

	public void setInIcsLists(Map<String, IList> inIcsListVars) {
		this.inIcsLists = inIcsListVars;
	}

	/**
	 * @return ICS Objects
	 */
	public Map<String, Object> getInIcsObjects() {
		return inIcsObjects;
	}

	public void setInIcsObjects(Map<String, Object> inIcsObject) {
		this.inIcsObjects = inIcsObject;
	}

	/**
	 * @return ICS vars/objects/lists to be used by calling methods
	 */
	public Map<String, String> getOutIcsArgs() {
		return outIcsArgs;
	}

	/**
	 * Any value other than "obj" or "list", in any letter case, is treated as a plain variable by
	 * callElement.
	 */
	public void setOutIcsArgs(Map<String, String> outIcsVars) {
		this.outIcsArgs = outIcsVars;
	}

	/**
	 * @return element's parameters
	 */
	public FTValList getArgs() {
		return args;
	}

	public void setArgs(FTValList args) {
		this.args = args;
	}

}
