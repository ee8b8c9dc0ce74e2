/*
 * Orders Android Location fixes by their getTime timestamp, earliest first.
 */
package com.solrazo.passenger.location;

import android.location.Location;

import java.util.Comparator;

/**
 * The LocationTimeComparator class orders Location objects by their timestamp.
 */
class LocationTimeComparator implements Comparator
{
	final LocationProvider provider;

	LocationTimeComparator(LocationProvider provider)
	{
		this.provider = provider;
	}

	@Override
	public int compare(Object o, Object o1)
	{
		// Both arguments are cast, so a non-Location throws ClassCastException.
		return compareTime((Location)o, (Location)o1);
	}

	public int compareTime(Location a, Location b)
	{
		long ta = a.getTime();
		long tb = b.getTime();
		// Compares rather than subtracting, since a long difference could overflow int; times 5
		// and 9 give -1, equal times give 0.
		if (ta < tb)
			return -1;
		else
			return ta != tb ? 1 : 0;
	}
}
