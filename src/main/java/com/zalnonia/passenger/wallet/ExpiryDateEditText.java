/*
 * Expiry date field formatted as MM/YY and capped at five characters. After each insertion it
 * strips slashes and puts one back after the first two characters, and the formatting flag stops
 * the setText inside insertSlash from reformatting again. The getters parse the displayed text
 * back into a digits-only string, a month and a four-digit year.
 */
package com.zalnonia.passenger.wallet;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * EditText used to format and validate expiration date
 */
public class ExpiryDateEditText extends AppCompatEditText {
    private int maxLength;
    private boolean formatting;

    public ExpiryDateEditText(final Context context) {
        super(context);
        setup();
    }

    public ExpiryDateEditText(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        setup();
    }

    public ExpiryDateEditText(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        setup();
    }

    private void setup() {
        // Five characters fit "MM/YY" including the slash.
        maxLength = 5;

        setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Returns early for the onTextChanged call triggered by insertSlash's own setText.
        if (formatting) {
            return;
        } else if (lengthAfter > lengthBefore) {
            insertSlash();
        }
    }

    /**
     * Insert slash after 2 characters
     */
    private void insertSlash() {
        formatting = true;

        String initialString = getText().toString();
        // Stripping slashes first keeps repeated edits from stacking them. For example, "123"
        // becomes "12/3", while "1" is set back unchanged.
        initialString = initialString.replace("/", "");
        String newString = "/";
        char insChar = newString.charAt(0);

        StringBuilder stringBuilder = new StringBuilder(initialString);
        final int index = 2;

        if (initialString.length() >= 2) {
            stringBuilder.insert(index, insChar);
        }

        setText(stringBuilder.toString());
        // setText places the cursor at the start, so it is moved to the end.
        setSelection(getText().length());

        formatting = false;
    }

    /**
     * Get the date in MMYY format
     * @return Get date
     */
    @SuppressWarnings("unused")
    public String getDate() {
        String date = getText().toString();
        // Empty text gives null; otherwise the slash is removed, so "12/34" returns "1234".
        if (TextUtils.isEmpty(date)) {
            return null;
        }

        return date.replace("/", "");
    }

    /**
     * Get month if valid
     * @return valid month or 0 otherwise
     */
    @SuppressWarnings("unused")
    public int getMonth() {
        int month = 0;

        String date = getText().toString();
        // The month is the part before the slash: "1" gives 0 because it is shorter than two
        // characters, and "12/3" gives 12.
        if (!TextUtils.isEmpty(date) && date.length() >= 2) {
            month = Integer.parseInt(date.split("/")[0]);
        }

        return month;
    }

    /**
     * Get year if valid
     * @return year 0 otherwise
     */
    @SuppressWarnings("unused")
    public int getYear() {
        int year = 0;
        String date = getText().toString();
        // Needs all five characters, then adds 2000 to the two digits after the slash.
        if (!TextUtils.isEmpty(date) && date.length() >= maxLength) {
            year = Integer.parseInt(date.split("/")[1]) + 2000;
        }

        return year;
    }

    @SuppressWarnings("unused")
    public int getMaxLength() {
        return maxLength;
    }
}
