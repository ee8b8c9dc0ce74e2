package com.zalnonia.passenger.hitch.util;

import android.text.TextUtils;

/**
 * Index lookups over String and int arrays that return 0 when there is no usable match.
 */
public class ArrayIndex
{
	/**
	 * Returns the index of the first matching item, or 0 when it is not found
	 */
	public static int indexOf( String item, String[] array )
	{
		// A null or empty item, a null or empty array, and no match all return 0, just like a
		// match at index 0.
		int index = 0;

		if( !TextUtils.isEmpty( item ) && (null != array) && (array.length > 0) )
		{
			for( int i = 0, j = array.length; i < j; i++ )
			{
				if( !item.equals( array[i] ) )
				{
					continue;
				}

				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Returns the index of the first matching item, or 0 when it is not found
	 */
	public static int indexOf( int item, int[] array )
	{
		// A null or empty array returns 0.
		int index = 0;

		if( (null != array) && (array.length > 0) )
		{
			for( int i = 0, j = array.length; i < j; i++ )
			{
				if( item != array[i] )
				{
					continue;
				}

				index = i;
				break;
			}
		}

		return index;
	}
}
