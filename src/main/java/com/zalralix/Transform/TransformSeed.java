package com.zalralix.Transform;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.XML.Template.Seed;

import java.util.Enumeration;

/**
 * Seed that runs the Keyview document transform on the input and output
 * file specs passed in through the value list.
 */
public class TransformSeed implements Seed
{
   // Various constants used in the Execute function.
   protected static final String m_sCommand         = "command";
   protected static final String m_sInfoCmd         = "info";
   protected static final String m_sTransformName   = "transform";
   protected static final String m_sKeyview   = "keyview";
   protected static final String m_sKeyviewTR   = "com.ralbevex.transform.keyview.KeyviewTransform";
   protected static final String m_sStartErrMsg     = "<BR><FONT color=\"red\">";
   protected static final String m_sEndErrMsg       = "</FONT><BR>";
   protected static final String m_sNoTransform     = "Failed to create transform!<BR>transform: ";
   protected static final String m_sTransformErr    = "Error -- DoTransform returns ";
   protected static final String m_sStartListMsg    = "<b><font color=\"blue\">";
   protected static final String m_sMidListMsg      = "</font>:</b> ";
   protected static final String m_sEndListMsg      = "<br>";

   protected String getTransformClassName(String s) {
	   // The argument is ignored; the Keyview transform class is always returned.
	   return m_sKeyviewTR;
   }

   /**
    * Runs the Keyview transform on the input and output file specs found in vIn.
    * 
    * @param vIn Values passed in.  This included a list of extra values if needed by the Transformer.
    * @param vOut Returned values.
    * @return HTML text with the parameter list (for the info command) and any error messages.
    */
   public String Execute(FTValList vIn, FTValList vOut) {
      ICS ics = null;
      StringBuffer sRetVal = new StringBuffer(256);
      int nRC = 1;
      
      try {
         ics = (ICS)(vIn.getVal("_ICS")).GetObj();
         
         // Output info on the parameters passed in.
         if (m_sInfoCmd.equalsIgnoreCase(vIn.getValString(m_sCommand))) {
            sRetVal.append(showParameters(ics, vIn));
         }
         
         // Create the transform.
         String sTransName = getTransformClassName(m_sKeyview);

         IDocTransform transform = TransformFactory.GetTransform(ics, sTransName, true);
         if (transform == null) {
            // Failed to create transform.
            sRetVal.append(m_sStartErrMsg);
            sRetVal.append(m_sNoTransform);
            sRetVal.append(sTransName);
            sRetVal.append(m_sEndErrMsg);
         }
         else {
        	// Do the transformation for the given input and output file specs.
            String sInFSpec = vIn.getValString(FTTransform.getInParamName());
            String sOutFSpec = vIn.getValString(FTTransform.getOutParamName());
            
            nRC = transform.DoTransform(vIn, sInFSpec, sOutFSpec);
            if (nRC != 1) {
               ics.SetErrno(nRC);
               sRetVal.append(m_sStartErrMsg);
               sRetVal.append(m_sTransformErr);
               sRetVal.append(nRC);
               sRetVal.append(m_sEndErrMsg);
            }
         }  // If got transform instance
      } catch (Exception e) {
    	  // Something went wrong
    	  if (ics != null) {
    		  ics.SetErrno(-100);
    	  }
          sRetVal.append(m_sStartErrMsg);
          sRetVal.append(escapeHtml(e.getMessage()));
          sRetVal.append(m_sEndErrMsg);
      }
      return sRetVal.toString();
   }
   
   /**
    * For debugging, this method dumps the list of parameters passed in.
    * 
    * @return List of parameters as HTML, one per line.
    */
   private String showParameters(ICS ics, FTValList vIn) {
	   StringBuffer s = new StringBuffer(2048);
	   
       for (Enumeration e=vIn.keys(); e.hasMoreElements();) {
		   String name = (String)e.nextElement();
		   String value = vIn.getValString(name);
		   s.append(m_sStartListMsg);
		   s.append(escapeHtml(name));
		   s.append(m_sMidListMsg);
		   s.append(escapeHtml(value));
		   s.append(m_sEndListMsg);		   
	   }
       
       return s.toString();
   }

   /**
    * Encodes the HTML special characters in a plain text value.
    */
   private static String escapeHtml(String text) {
	   if (text == null) {
		   return null;
	   }
	   StringBuffer b = new StringBuffer(text.length() + 16);
	   for (int i = 0; i < text.length(); i++) {
		   char c = text.charAt(i);
		   switch (c) {
			   case '&': b.append("&amp;"); break;
			   case '<': b.append("&lt;"); break;
			   case '>': b.append("&gt;"); break;
			   case '"': b.append("&quot;"); break;
			   case '\'': b.append("&#39;"); break;
			   default: b.append(c);
		   }
	   }
	   return b.toString();
   }
}
