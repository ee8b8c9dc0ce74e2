/*
 * Dialog button handler that dismisses the dialog and then, when a listener was given, calls its
 * onCancel. HitchDialogs attaches it to the confirmation's negative button.
 */
package com.zalnonia.passenger.hitch.util;

import android.content.DialogInterface;

import com.zalnonia.passenger.hitch.widget.HitchCancelReasonView.CancelReasonListener;

final class NoClickListener implements DialogInterface.OnClickListener
{

	final CancelReasonListener	listener;

	NoClickListener( CancelReasonListener listener )
	{
		this.listener = listener;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		dialog.dismiss();
		if( null != listener )
		{
			listener.onCancel();
		}
	}
}
