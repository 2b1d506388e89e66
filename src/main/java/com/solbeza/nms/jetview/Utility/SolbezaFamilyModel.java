/*
 * Integer codes for device families, as SolbezaFamily.getDeviceModel returns them: 0 for unknown,
 * then family bases 100, 200, 300, 400 with 410, 500 and 3000.
 */
package com.solbeza.nms.jetview.Utility;

public interface SolbezaFamilyModel 
{	
	// unknown model
	public static final int UNKNOWN_MODEL = 0;
	
	// JetNet series
	public static final int SOLBEZA_JETNET_SERIES = 100;
	/**
	 * Individual JetNet models sit just above the JetNet base 100; getDeviceModel returns only
	 * family codes, never these.
	 */
	public static final int SOLBEZA_JETNET_5010G = 101;
	public static final int SOLBEZA_JETNET_5008G_P = 102;
	public static final int SOLBEZA_JETNET_3706 = 103;
	public static final int SOLBEZA_JETNET_3706F = 104;
    public static final int SOLBEZA_JETNET_4706 = 105;
    public static final int SOLBEZA_JETNET_4706F = 106;
    public static final int SOLBEZA_JETNET_4510 = 107;
    public static final int SOLBEZA_JETNET_4506 = 108;
	
	// JetNet 4508 series
	public static final int SOLBEZA_JETNET_4508_SERIES = 200;
	
	// JetPort series
	public static final int SOLBEZA_JETPORT_SERIES = 300;
	
	// JetBox series
	public static final int SOLBEZA_JETBOX_SERIES = 400;
	public static final int SOLBEZA_JETBOX95_SERIES = 410;
	
	// JetIO series
	public static final int SOLBEZA_JETIO_SERIES = 500;
		
	// JetWave 3000 series
	public static final int SOLBEZA_JETWAVE_3000_SERIES = 3000;	
}
