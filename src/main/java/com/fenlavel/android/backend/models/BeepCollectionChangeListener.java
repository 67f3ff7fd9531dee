/*
 * Callback that BeepCollection.addBeep invokes with each beep after inserting it.
 */
package com.fenlavel.android.backend.models;

import com.fenlavel.android.beeperclient.models.Beep;

public interface BeepCollectionChangeListener
{
	public void onAdd(Beep beep);
}
