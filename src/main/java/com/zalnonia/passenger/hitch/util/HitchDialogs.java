/*
 * Builds the two dialogs of a cancellation flow: a reason picker whose content is a
 * HitchCancelReasonView, and a yes/no confirmation. The confirmation's buttons reach the listener
 * through YesClickListener and NoClickListener. Both dialogs are set not cancelable and not
 * cancelled on outside touch, so back presses and outside taps do not close them.
 */
package com.zalnonia.passenger.hitch.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.hitch.widget.HitchCancelReasonView;
import com.zalnonia.passenger.hitch.widget.HitchCancelReasonView.CancelReasonListener;

public class HitchDialogs
{
	/**
	 * Create the choice dialog
	 */
	public static AlertDialog createChoiceDialog( Context context, String[] cancelReasons, CancelReasonListener cancelReasonListener )
	{
		HitchCancelReasonView hitchCancelReasonView = new HitchCancelReasonView( context, cancelReasons, cancelReasonListener );
		// The view builds its reason children before it is handed to the builder as the dialog's
		// content.
		hitchCancelReasonView.buildReasonViews();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( context );
		dialogBuilder.setView( hitchCancelReasonView );
		dialogBuilder.setCancelable( false );

		AlertDialog dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside( false );

		return dialog;
	}

	public static AlertDialog createConfirmDialog( Context context, CancelReasonListener cancelReasonListener )
	{
		// Message and buttons are set on the created dialog, not on the builder. Yes leads to
		// onConfirm(0, "") and No leads to onCancel, each after the dialog is dismissed.
		AlertDialog dialog = (new AlertDialog.Builder( context )).create();
		dialog.setMessage( context.getString( R.string.hitch_cancel_booing_confirm ) );
		dialog.setButton( AlertDialog.BUTTON_POSITIVE, context.getText( R.string.yes ), new YesClickListener( cancelReasonListener ) );
		dialog.setButton( AlertDialog.BUTTON_NEGATIVE, context.getText( R.string.no ), new NoClickListener( cancelReasonListener ) );
		dialog.setCancelable( false );
		dialog.setCanceledOnTouchOutside( false );

		return dialog;
	}
}
