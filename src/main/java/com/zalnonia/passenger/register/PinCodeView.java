/*
 * Lays out a row of four single-digit PIN fields and moves focus between them as digits are typed
 * or deleted. setup creates the fields in order and chains a FocusWatcher onto each one; every
 * field also reports backspace presses to this view, whose onKeyDown steps back from an empty
 * field. getCode joins the four fields, and the OnCompleteListener is called whenever all four
 * hold a digit after a text change, and again on the keyboard's done action. padding must be set
 * before getDigitInput runs, since each field's margins use it.
 */
package com.zalnonia.passenger.register;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.utils.UiUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PinCodeView extends LinearLayout implements TextView.OnEditorActionListener {

    /**
     * Holds the four fields in screen order, first to last; every index from 0 to 3 is used
     * directly elsewhere.
     */
    private final List<PinDigitEditText> digits = new ArrayList<>();

    private OnCompleteListener completeListener;

    protected int padding;

    public PinCodeView(Context context) {

        super(context);
        setup();
    }

    public PinCodeView(Context context, AttributeSet attrs) {

        super(context, attrs);
        setup();
    }

    public PinCodeView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {

        setOrientation(HORIZONTAL);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 8 dp to pixels for this screen's density; getDigitInput reads it, so this line
        // has to come before the loop.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        for (int index = 0; index < 4; index++) {
            final PinDigitEditText input = getDigitInput();
            // Sends this view the backspace presses the field reports, which onKeyDown uses to
            // step back when a field is empty.
            input.setKeyEventCallback(this);
            input.setImeOptions(index == 3 ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
            if (index > 0) {
                final PinDigitEditText last = (index > 1) ? digits.get(index - 2) : null;
                // The watcher goes on the field before this one, with next set to the new field
                // and previous set to the one two places back; at index 1 there is nothing two
                // back, so previous is null.
                digits.get(index - 1).addTextChangedListener(new FocusWatcher(last, input));
            }
            digits.add(input);
            addView(input);
        }
        // The last field gets a watcher with no next field, so filling it only checks for
        // completion, while clearing it can move focus back to field 2.
        digits.get(3).addTextChangedListener(new FocusWatcher(digits.get(2), null));
    }

    public void setOnCompleteListener(OnCompleteListener listener) {

        completeListener = listener;
    }

    /**
     * Builds one field as a square, centered, number-input box whose length filter keeps its text
     * to one character at most.
     */
    protected PinDigitEditText getDigitInput() {

        final PinDigitEditText input = new PinDigitEditText(getContext());
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final int size = UiUtils.dpToPx(48, dm);
        final LayoutParams params = new LayoutParams(size, size);
        params.setMargins(padding, padding, padding, padding);
        params.gravity = Gravity.CENTER;
        input.setLayoutParams(params);
        // Sets the container's own padding, not the field's, so each call repeats the same padding
        // on this layout.
        setPadding(padding, padding, padding, padding);
        input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        input.setHint(R.string.dash);
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        input.setBackgroundResource(R.drawable.activate_pin_code_bg);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(1);
        input.setFilters(filterArray);
        input.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
        input.setGravity(Gravity.CENTER);
        return input;
    }

    /* (non-Javadoc)
     * @see android.view.View#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // on delete in an empty digit, clear the previous digit and move the focus back to it
        if (keyCode == android.view.KeyEvent.KEYCODE_DEL) {
            // Starts at 1 because the first field has no field before it to step back to.
            for (int i = 1; i < 4; i++) {
                PinDigitEditText input = digits.get(i);
                // Only an empty focused field steps back; a field that still holds a digit gets
                // the normal delete. For example, with "12__" and focus on field 3, DEL clears
                // field 2 and focuses it.
                if (input.isFocused() && input.getText().length() == 0) {
                    digits.get(i - 1).setText(StringUtils.EMPTY);
                    digits.get(i - 1).requestFocus();
                    break;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isComplete() {

        // Each field holds at most one character, so a joined length of 4 means every field has a
        // digit.
        return getCode().length() == 4;
    }

    public String getCode() {

        final StringBuilder buf = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            buf.append(digits.get(i).getText());
        }
        return buf.toString();
    }

    public void setCode(String code) {

        // Null or short codes are ignored and change nothing; longer codes use just their first
        // four characters.
        if (code == null || code.length() < 4) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            // Each setText fires that field's FocusWatcher, so focus moves along and the complete
            // listener can fire once the fourth digit is set.
            digits.get(i).setText(code.substring(i, i + 1));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android
     * .widget.TextView, int, android.view.KeyEvent)
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean handled = false;
        // The done action is reported as handled even when the code is incomplete; other actions
        // such as next are left to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (completeListener != null && isComplete()) {
                completeListener.onComplete();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * @return The digits EditText collections.
     */
    public List<PinDigitEditText> getDigits() {
        // Returns the live internal list, so changes made by a caller affect this view.
        return digits;
    }

    //////////////////////////////////////////////////////
    // 
    // Inner Classes
    // 
    //////////////////////////////////////////////////////

    /**
     * Listener to watch for fields changed event
     */
    private class FocusWatcher implements TextWatcher {

        private final EditText previous;

        private final EditText next;

        FocusWatcher(EditText previous, EditText next) {
            super();
            this.previous = previous;
            this.next = next;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // if the view has a value then advance to the next control
            if (s.length() > 0 && next != null) {
                // Typing a digit moves focus to the following field.
                next.requestFocus();
            } else if (s.length() == 0 && previous != null && previous.getText().length() == 0) {
                // When this field was cleared and the one before is also empty, focus moves back
                // to that earlier field.
                previous.requestFocus();
            }
            // Runs after every text change in any field, so the listener can be called more than
            // once for the same full code.
            if (completeListener != null && isComplete()) {
                completeListener.onComplete();
            }
        }
    }

    /**
     * Listener to Notify code has completed processing
     */
    public interface OnCompleteListener {

        public void onComplete();
    }

}
