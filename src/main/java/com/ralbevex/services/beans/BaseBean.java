/*
 * Common abstract root that makes every service bean built on it serializable.
 */
package com.ralbevex.services.beans;

import java.io.Serializable;

import oracle.javatools.annotations.Exported;

/**
 * Base class of the serializable service beans.
 */
@Exported	
public abstract class BaseBean implements Serializable {

    private static final long serialVersionUID = -7828341969005884922L;

}
