package com.solbeza.nms.jetview.Utility;

/**
 * Classifies by case-sensitive substring search, so only the listed spellings match. A null
 * description throws NullPointerException.
 */
public class SolbezaFamily implements SolbezaFamilyModel {
    
    /**
     * Check device is JetBox 95 series 
     * @param   String modelDesc
     * @return  boolean true/false
     */
	public static boolean isJetBox95Series(String modelDesc) {
        if ((modelDesc.indexOf("JetBox 95") >= 0) || (modelDesc.indexOf("JETBOX 95") >= 0))
            return true;
        
        return false;
    } 
    
    /**
     * Check device is JetIO series 
     * @param	String	modelDesc
     * @return  boolean	true/false
     */
    public static boolean isJetIOSeries(String modelDesc) {
    	if ((modelDesc.indexOf("JetIO") >= 0) || (modelDesc.indexOf("JETIO") >= 0))
    		return true;
    	
    	return false;
    }

    /**
     * Check device is JetNet series
     * @param   String modelDesc
     * @return  boolean true/false
     */ 
    public static boolean isJetNetSeries(String modelDesc) {
        // Default class: true for anything the other four checks reject, including an empty or
        // unknown description.
        boolean tempVal = true;
    	if ((isJetBox95Series(modelDesc)) || isJetIOSeries(modelDesc) || isJetPortSeries(modelDesc) || is4XSeries(modelDesc)) {
    		tempVal = false;
    	}
    	
    	return tempVal;
    }
    
    /**
     * Check device is JetPort series 
     * @param	String	modelDesc
     * @return  boolean	true/false
     */
    public static boolean isJetPortSeries(String modelDesc) {
    	// The upper-case test only needs the four letters "JETP" anywhere in the text.
    	if ((modelDesc.indexOf("JetPort") >= 0) || (modelDesc.indexOf("JETP") >= 0))
    		return true;
    	
    	return false;
    }
    
    /**
     * Check device is JetWave 3000 series 
     * @param	String	modelDesc
     * @return  boolean	true/false
     */
    public static boolean isJetWaveSeries(String modelDesc) {
    	if ((modelDesc.indexOf("JetWave3") >= 0) || (modelDesc.indexOf("JETWAVE3") >= 0))
    		return true;
    	
    	return false;
    }
    
    /**
     * Check device is 4508/4008/4005 series (V2 models excluded)
     * @param   String modelDesc
     * @return  boolean true/false
     */
    public static boolean is4XSeries(String modelDesc) {
        // "V2" anywhere in the text excludes the model, so such descriptions count as the general
        // series.
        if ((modelDesc.indexOf("4508") < 0) && (modelDesc.indexOf("4008") < 0) && (modelDesc.indexOf("4005") < 0))
            return false;
        
        if (modelDesc.indexOf("V2") >= 0)
            return false;
        
        return true;
    }
    
    /**
     * Get device model
     * @param   String dev
     * @return  int 
     */
    public static int getDeviceModel(String dev) {
    	// Order matters: the number test runs first so "V2" models map to the general series, and
    	// the port test runs before isJetNetSeries.
    	int rtn_value = UNKNOWN_MODEL;        
        if ((dev.indexOf("4508") >= 0) || (dev.indexOf("4008") >= 0) || (dev.indexOf("4005") >= 0)) 
        {
        	if (dev.indexOf("V2") >= 0)
        		rtn_value = SOLBEZA_JETNET_SERIES;
        	else
            	rtn_value = SOLBEZA_JETNET_4508_SERIES;
        } else 
        {
            if ((dev.indexOf("JetPort") >= 0) || (dev.indexOf("JETP") >= 0))  {
            	rtn_value = SOLBEZA_JETPORT_SERIES;
            } else {
            	if (isJetNetSeries(dev))
            	{
            		rtn_value = SOLBEZA_JETNET_SERIES;
            	} 
            	else if ((dev.indexOf("JetBox") >= 0) || (dev.indexOf("JETBOX") >= 0)) 
            	{
                    if ((dev.indexOf("JetBox 95") >= 0) || (dev.indexOf("JETBOX 95") >= 0))
                        rtn_value = SOLBEZA_JETBOX95_SERIES;
                    else
                        rtn_value = SOLBEZA_JETBOX_SERIES;
                } else if ((dev.indexOf("JetIO") >= 0) || (dev.indexOf("JETIO") >= 0))
            	{
            		rtn_value = SOLBEZA_JETIO_SERIES;
            	}
            	else if ((dev.indexOf("JetWave3") >= 0) || (dev.indexOf("JETWAVE3") >= 0))
            	{
            		rtn_value = SOLBEZA_JETWAVE_3000_SERIES;
            	}
            }            
        }
        return rtn_value;
    }
}
