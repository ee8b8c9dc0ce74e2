/*
 * Shows one of two cancel-booking dialogs: a confirm dialog with confirm and cancel buttons, or a
 * driver-nearby notice with a single OK button. Callers go through show, which packs type, booking
 * id, message and request code into the arguments bundle; onCreate unpacks them and onCreateView
 * picks the layout from the type. Confirming starts McqCancelBookingActivity with the booking id
 * and request code, logs the cancel to AnalyticsTracker and dismisses; the cancel button logs the
 * opposite choice and dismisses; OK only dismisses. show first removes any dialog already added
 * under the same tag, so the new one replaces it.
 */
package com.zalnonia.passenger.tracking;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.zalnonia.passenger.BaseDialogFragment;
import com.zalnonia.passenger.cancelbooking.McqCancelBookingActivity;

public class CancelBookingDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = CancelBookingDialogFragment.class.getSimpleName();

	/**
	 * Encapsulates the types of {@link CancelBookingDialogFragment}
	 */
	public enum CancelDialogType {
		CANCEL_BOOKING_CONFIRM_DIALOG,
		CANCEL_BOOKING_DRIVER_NEARBY
	}

	private CancelDialogType type;
	private String bookingId;
	private String message;
	private int requestCode;

	public static CancelBookingDialogFragment newInstance(CancelDialogType type, String bookingId, String message, int requestCode) {
		CancelBookingDialogFragment f = new CancelBookingDialogFragment();

		Bundle args = new Bundle();
		// The type is stored by ordinal, so reordering the enum constants changes which dialog
		// saved arguments map back to in onCreate.
		args.putInt("type", type.ordinal());
		args.putString("id", bookingId);
		args.putString("message", message);
		args.putInt("requestCode", requestCode);
		f.setArguments(args);

		return f;
	}

	public static void show(FragmentManager fragmentManager, String bookingId, CancelDialogType type, String message, int requestCode) {
		newInstance(type, bookingId, message, requestCode).show(beginReplacingTransaction(fragmentManager), TAG);
	}

	// Starts a transaction that removes an already shown dialog of this type
	private static FragmentTransaction beginReplacingTransaction(FragmentManager fragmentManager)
	{
		FragmentTransaction t = fragmentManager.beginTransaction();

		Fragment prev = fragmentManager.findFragmentByTag(TAG);
		if (prev != null) {
			t.remove(prev);
		}
		t.addToBackStack((String)null);

		return t;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// requestFeature has to run before the window receives content, and onCreateDialog runs
		// before the view is attached, so the title bar can still be dropped here.
		dialog.getWindow().requestFeature(STYLE_NO_TITLE);
		// Colour 0 is fully transparent, so the default dialog frame disappears and only the
		// inflated layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// A missing type falls back to ordinal 0, CANCEL_BOOKING_CONFIRM_DIALOG; an ordinal
			// outside the enum's range throws. With no arguments at all, every field keeps its
			// default and type stays null.
			type = CancelDialogType.values()[args.getInt("type", 0)];
			bookingId = args.getString("id");
			// The message defaults to an empty string, which onCreateView treats as keeping the
			// layout's own text.
			message = (args.containsKey("message")) ? args.getString("message") : "";
			requestCode = args.getInt("requestCode", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Any type other than the confirm dialog, including a null type, inflates the
		// driver-nearby layout.
		if (CancelDialogType.CANCEL_BOOKING_CONFIRM_DIALOG == type) {
			view = inflater.inflate(R.layout.dialogfragment_cancel_booking_confirm, container, false);
			if (!TextUtils.isEmpty(message)) {
				((TextView)view.findViewById(R.id.tv_warning_dialog_message)).setText(message);
			}
			view.findViewById(R.id.btn_confirm).setOnClickListener(this);
			view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		} else {
			view = inflater.inflate(R.layout.dialogfragment_cancel_booking_driver_nearby, container, false);
			view.findViewById(R.id.btn_ok).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok: {
				dismiss();
				break;
			}

			case R.id.btn_cancel: {
				AnalyticsTracker.getInstance().dontCancelBooking(bookingId);
				dismiss();
				break;
			}

			case R.id.btn_confirm: {
				// The cancellation itself is left to McqCancelBookingActivity; this dialog only
				// launches it with the request code and records the choice.
				McqCancelBookingActivity.start(getActivity(), bookingId, requestCode);
				AnalyticsTracker.getInstance().cancelBooking(bookingId);
				dismiss();
				break;
			}
		}
	}

	@Override
	protected String getScreenName() {
		return "";
	}

	@Override
	protected Object createTrackingToken() {
		return null;
	}
}
