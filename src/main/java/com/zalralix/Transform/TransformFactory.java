/*
 * Creates transform instances by reflection from a fully qualified class name, using its public
 * no-argument constructor. The two-argument overload does the work and returns null instead of
 * throwing for a blank name or for any exception during loading, construction or the cast to
 * IDocTransform. The ICS overload adds SetICSContext on success, and the one-argument overload
 * reports failures verbosely.
 */
package com.zalralix.Transform;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class provides a simple factory, which produces an instance of the
 * specified transform, or a null value if the specified transform is invalid.
 * The class name must be fully qualified.
 */
public class TransformFactory { 
  /**
   * Printed to System.out on failure, the first line followed by the exception line.
   */
  protected static final String mSNoTransform  = "*** Failed to create Transform class instance: ";
  protected static final String mSGetException = "    GetTransform Exception: ";
  protected static final String mSGetError     = "    GetTransform Error: ";

    
    /**
    * Return an instance of the transform converter class as defined by the
    * specified class name, with its ICS context set. This method loads the
    * class into the java run-time, and if successful, calls its no-argument
    * constructor to create an instance. If that is successful, the reference
    * is returned to the caller. 
    * <p>
    * <b>Notes:</b> 
    * <ul>
    * <li>Transform errors are displayed using the
    *     <code>System.out</code> stream.
    * <li>If no such transform exists, a null value is returned.
    * </ul>
    * <p>
    * @param ics The current ICS context.
    * @param sClassName Valid fully qualified java class name.
    * @param bVerbose Verbose error messages if true, quiet errors if false.
    * @return A valid reference to a Transform class instance, or a null value if the method failed.
    */
    public static IDocTransform GetTransform(ICS ics, String sClassName, boolean bVerbose) {
       IDocTransform transform = GetTransform(sClassName, bVerbose);
       if (transform != null) {
          // For FTTransform subclasses this sets the static context shared by all of them, not
          // just this instance.
          transform.SetICSContext(ics); // Make sure context is initialized!     
       }
       return transform;
    }


    /**
    * Return an instance of the transform converter class as defined by the
    * specified class name. This method loads the class into the java
    * run-time, and if successful, calls its no-argument constructor to
    * create an instance. If that is successful, the reference is returned
    * to the caller. 
    * <p>
    * <b>Notes:</b> 
    * <ul>
    * <li>Transform errors are displayed using the
    *     <code>System.out</code> stream.
    * <li>If no such transform exists, a null value is returned.
    * <li>This method does <em>not</em> call the
    *     <code>SetICSContext</code> method; the user is
    *     free to call that if needed.
    * </ul>
    * <p>
    * @param sClassName Valid fully qualified java class name.
    * @param bVerbose Verbose error messages if true, quiet errors if false.
    * @return A valid reference to a IDocTransform class instance, or a null value if the method failed.
    */
	public static IDocTransform GetTransform(String sClassName, boolean bVerbose) {
       IDocTransform transform = null;
       Constructor tArgsConstructor;
       
        // A name that goodString rejects returns null without any message, even in verbose mode.
        if( Utilities.goodString( sClassName ) ) {
           String sMessage = null;
           
           try {
              // Loads and initializes the class with the class loader of TransformFactory.
              Class aTransformer = Class.forName(sClassName);
              Class[] tArgsClass = new Class[] { };
              Object[] tArgs     = new Object[] { };
              // Finds only a public constructor with no parameters; a class lacking one throws
              // NoSuchMethodException, handled by the general catch.
              tArgsConstructor   = aTransformer.getConstructor(tArgsClass);
              // A class that does not implement IDocTransform fails this cast with
              // ClassCastException, also handled by the general catch.
              transform          = (IDocTransform)tArgsConstructor.newInstance(tArgs);
           }

           catch(ClassNotFoundException e1) {
              sMessage = mSGetException + e1.toString();
           }           
           catch( InvocationTargetException e2 ) { 
              // The constructor itself threw; only the wrapper's toString is printed, not the
              // cause's stack.
              sMessage = mSGetException + e2.toString();
           }
           catch( Exception e3 ) { 
              // Catches the remaining checked and runtime exceptions; Errors such as
              // ExceptionInInitializerError are not Exceptions and propagate to the caller.
              sMessage = mSGetError + e3.toString();
           }

           // Messages print only on failure and only when verbose; transform stays null whenever
           // an exception was caught.
           if ((transform == null) && bVerbose){ 
              System.out.println(mSNoTransform + sClassName);
              System.out.println(sMessage);
           }
        }  
       return transform;
    }

      
    /**
    * Return an instance of the transform converter class as defined by the
    * specified class name, reporting errors verbosely.
    * <p>
    * <b>Notes:</b> 
    * <ul>
    * <li>Transform errors are displayed using the
    *     <code>System.out</code> stream.
    * <li>If no such transform exists, a null value is returned.
    * <li>This method does <em>not</em> call the
    *     <code>SetICSContext</code> method; the user is
    *     free to call that if needed.
    * </ul>
    * <p>
    * @param sClassName Valid fully qualified java class name.
    * @return A valid reference to a IDocTransform class instance, or a null value if the method failed.
    */
	public static IDocTransform GetTransform(String sClassName) {

		// Always verbose, so any failure prints its class name and exception text.
		return GetTransform(sClassName, true);

	}

    
}
