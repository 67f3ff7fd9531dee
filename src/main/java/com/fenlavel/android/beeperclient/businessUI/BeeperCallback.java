/*
 * Result hook: onSuccess gets a result that may be null, onError a message.
 */
package com.fenlavel.android.beeperclient.businessUI;

import android.support.annotation.Nullable;

public interface BeeperCallback {
	void onSuccess(@Nullable Object result);

	void onError(String error);
}
