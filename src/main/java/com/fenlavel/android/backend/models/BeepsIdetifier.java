/*
 * Counts how many times each integer id was passed to SetIdentity and reads that count back.
 */
package com.fenlavel.android.backend.models;

import java.util.HashMap;

public class BeepsIdetifier
{
	HashMap<Integer, Integer> _innerList;

	public BeepsIdetifier()
	{
		_innerList = new HashMap<Integer, Integer>();
	}

	public void SetIdentity(int id)
	{
		int count = 1;
		if (_innerList.containsKey(id))
		{
			count = _innerList.get(id) + 1;
		}
		_innerList.put(id, count);
	}

	/**
	 * Unboxing throws NullPointerException for an id never set.
	 */
	public int GetIdentityVal(int id)
	{
		return _innerList.get(id);
	}

}
