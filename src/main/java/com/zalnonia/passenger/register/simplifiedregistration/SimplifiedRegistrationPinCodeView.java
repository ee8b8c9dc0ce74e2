/*
 * Supplies the digit cells for the registration PIN entry by overriding PinCodeView's factory
 * method, and each call builds one new cell. Each cell is a 48dp square, centred with equal
 * margins. It takes a single numeric character, shows a dash hint and white text on the pin-code
 * background, and offers Next as its keyboard action.
 */
package com.zalnonia.passenger.register.simplifiedregistration;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.register.PinCodeView;
import com.zalnonia.passenger.register.PinDigitEditText;
import com.zalnonia.passenger.utils.UiUtils;

public class SimplifiedRegistrationPinCodeView extends PinCodeView
{

	public SimplifiedRegistrationPinCodeView(Context context)
	{
		super(context);
	}

	public SimplifiedRegistrationPinCodeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SimplifiedRegistrationPinCodeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected PinDigitEditText getDigitInput()
	{
		PinDigitEditText digitInput = new PinDigitEditText(getContext());
		// Converts 48dp to pixels for this display, so cells keep the same physical size across
		// screen densities.
		int size = UiUtils.dpToPx(48, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams digitInputLayoutParams = new LinearLayout.LayoutParams(size, size);
		digitInputLayoutParams.setMargins(padding, padding, padding, padding);
		digitInputLayoutParams.gravity = Gravity.CENTER;
		digitInput.setLayoutParams(digitInputLayoutParams);

		// padding is inherited from PinCodeView. The container's own padding is set again, to the
		// same value, each time a cell is built.
		setPadding(padding, padding, padding, padding);
		digitInput.setHint(R.string.dash);
		digitInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// A raw input type brings up a number keyboard without changing how the text is displayed.
		digitInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		digitInput.setBackgroundResource(R.drawable.bg_pincode);
		digitInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
		digitInput.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
		digitInput.setGravity(Gravity.CENTER);
		digitInput.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		digitInput.setHintTextColor(ContextCompat.getColor(getContext(), R.color.white));
		return digitInput;
	}


}
