/*
 * Plain holder of public fields describing one beep, with no behavior of its own.
 */
package com.fenlavel.android.backend.models;

public class BeepModel
{
	public String Id;
	public String Content;
	public int Type;
	public String ById;
	public Boolean IsSean;
	public String SeenDate;
	public String CreatedDate;
	public String SenderAvatarUri;
	public String[] To;
}
