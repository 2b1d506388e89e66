package com.solbeza.nms;

/**
 *
 * <code><b>NMSDebugManager</b></code>
 * <br>
 * Reads the debug flag from system properties.
 *
 */
public class NMSDebugManager
{
   /* The key for the system debug Property */
   public static final String SYSTEM_DEBUG_KEY = "system.Debug";
   
   public static boolean debug =debugToBoolean(SYSTEM_DEBUG_KEY);
   
   /**
    * Only "true" in any letter case counts as on. The result also overwrites the shared debug
    * field.
    */
   private static boolean debugToBoolean(String key)
   {
      /* Java debug ?*/
      String sDebug = System.getProperty(key);
      if ((sDebug != null && sDebug.equalsIgnoreCase("true")))
      {
         debug = true ;
      }
      else
      {
         debug = false ;
      }

      return debug ;
   }
   
   public static boolean getSystemDebug() {
      return debug;
   }
   
   public static boolean getSystemDebug(String applicationKey) {
      // If global debug is already on, the key is never read. Otherwise reading it sets the global
      // flag to that key's value.
      boolean bDebug = debug || debugToBoolean(applicationKey);
      if (!bDebug)
   return false;
      else
         return true ;
   }


 }
