/*
 * Holds the shopper's choices in a lazily created singleton: getInstance builds it on the first
 * call and returns the same object afterwards.
 */
package com.calnevio.ecmobile.model;

import com.calnevio.ecmobile.protocol.SPECIFICATION_VALUE;

import java.util.ArrayList;

/**
 * What the shopper has chosen for the goods about to go in the cart: the specification values
 * and the quantity. One per process.
 */
public class GoodDetailDraft
{
	private static GoodDetailDraft instance;

	public ArrayList<SPECIFICATION_VALUE> selectedSpecification = new ArrayList<SPECIFICATION_VALUE>();
	/**
	 * Starts at one piece; nothing in this class resets it or the specification list.
	 */
	public int goodQuantity = 1;

	public static GoodDetailDraft getInstance()
	{
		if (instance == null)
			instance = new GoodDetailDraft();
		return instance;
	}

	public void addSelectedSpecification(SPECIFICATION_VALUE value)
	{
		// Appends without checking for duplicates or for another value of the same specification.
		selectedSpecification.add(value);
	}
}
