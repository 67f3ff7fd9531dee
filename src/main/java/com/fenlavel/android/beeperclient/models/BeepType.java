/*
 * Integer constants 0 through 6 naming kinds of beep, suited to the int type field of a beep
 * request.
 */
package com.fenlavel.android.beeperclient.models;

public class BeepType {
	
	public static final int IMAGE = 0;
	
	public static final int TEXT = 1;
	
	public static final int LINK = 2;
	
	public static final int NORMAL = 3;
	
	public static final int SOS = 4;
	
	public static final int POKE = 5;
	
	public static final int SMILE = 6;

}
