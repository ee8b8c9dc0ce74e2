/*
 * Dialog button handler that dismisses the dialog and then, when a listener was given, calls
 * onConfirm with 0 and an empty string. HitchDialogs uses it for the confirmation's positive
 * button.
 */
package com.zalnonia.passenger.hitch.util;

import android.content.DialogInterface;

import com.zalnonia.passenger.hitch.widget.HitchCancelReasonView.CancelReasonListener;

final class YesClickListener implements DialogInterface.OnClickListener
{

	final CancelReasonListener	listener;

	YesClickListener( CancelReasonListener listener )
	{
		this.listener = listener;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		dialog.dismiss();
		if( null != listener )
		{
			listener.onConfirm( 0, "" );
		}
	}
}
