/*
 * The security token bean that a SecurityBasis configuration may set; it carries no settings yet.
 */
package com.ralbevex.security.common;

public class SecurityToken
{
}
