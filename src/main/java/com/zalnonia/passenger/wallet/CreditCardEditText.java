/*
 * Card number field that strips spaces from its text and tests the digits against brand regexes
 * keyed by drawable id. It keeps the first matching id as cardType and draws that drawable at the
 * right edge in onDraw. After each insertion it rewrites the text with a space after every four
 * digits, and the formatting flag stops the resulting onTextChanged call from reformatting again.
 * getCreditCardNum and getCardType read the result back.
 */
package com.zalnonia.passenger.wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.grabbike.passenger.R;

import java.util.regex.Pattern;

/**
 * Credit Card EditText that automatically detect credit card brand
 */
public class CreditCardEditText extends AppCompatEditText {
    /**
     * Drawable id of the detected brand or of the generic card icon; getCardType maps it to a
     * brand name.
     */
    private int cardType;
    private Drawable cardIcon;
    /**
     * Keys are drawable ids and values the brand regexes, which are tested against the space-free
     * number.
     */
    private SparseArray<Pattern> patterns;
    /**
     * The length limit counts the separator spaces, so 16 digits plus three spaces fill the 19
     * characters.
     */
    private int maxLength;
    /**
     * True while insertSpaces calls setText, which fires onTextChanged again.
     */
    private boolean formatting;

    public CreditCardEditText(final Context context) {
        super(context);

        setup();
    }

    public CreditCardEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public CreditCardEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    private void setup() {
        maxLength = 19;

        if (patterns == null) {
            patterns = new SparseArray<>();
            // The Visa, Mastercard and Amex patterns accept partial numbers, so "4111" already
            // matches Visa while "41" does not.
            patterns.put(R.drawable.visa, Pattern.compile("^4[0-9]{2,12}(?:[0-9]{3})?$"));
            patterns.put(R.drawable.master, Pattern.compile("^5[1-5][0-9]{1,14}$"));
            patterns.put(R.drawable.amex, Pattern.compile("^3[47][0-9]{1,13}$"));
            // The Diners Club, Discover and JCB patterns need the full digit count before they
            // match.
            patterns.put(R.drawable.dinersclub, Pattern.compile("^3(?:0[0-5]|[68][0-9])[0-9]{11}$"));
            patterns.put(R.drawable.discover, Pattern.compile("^6(?:011|5[0-9]{2})[0-9]{12}$"));
            patterns.put(R.drawable.jcb, Pattern.compile("^(?:2131|1800|35\\d{3})\\d{11}$"));
        }

        setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (formatting) {
            return;
        }

        // The superclass constructor can set text and reach this before setup has run, while
        // patterns is still null.
        if (patterns == null) {
            setup();
        }

        String cardNumber = text.toString().replace(" ", "");
        int result;
        if (TextUtils.getTrimmedLength(cardNumber) == 0) {
            cardType = R.drawable.card;
        }

        int i = 0;
        final int size = patterns.size();
        result = 0;
        // SparseArray iterates keys in ascending order, so the first match by drawable id wins.
        // When the last entry also fails, the generic card icon is used, as it is for "41".
        for (i = 0; i < size; i++) {
            result = patterns.keyAt(i);
            if (patterns.get(result).matcher(cardNumber).find()) {
                break;
            }

            if (i == size - 1) {
                result = R.drawable.card;
            }
        }

        // Only insertions reformat. After a deletion the text stays as typed, so a removed space
        // is not put straight back.
        if (lengthAfter > lengthBefore) {
            insertSpaces();
        }

        // Drawable ids are positive, so this takes the id that the loop chose.
        cardType = result > 0 && result != cardType ? result : cardType;
        // The icon is only loaded here; onDraw draws it.
        cardIcon = ContextCompat.getDrawable(getContext(), cardType);
    }

    /**
     * Insert spaces every 4 inputs
     */
    private void insertSpaces() {
        formatting = true;

        String initialString = getText().toString();
        initialString = initialString.replace(" ", "");
        String newString = " ";
        char insChar = newString.charAt(0);
        StringBuilder stringBuilder = new StringBuilder(initialString);

        final int divisor = 4;
        // One space goes after each full group of four, and the +i offset skips the spaces already
        // inserted. For example, "12345" gives temp 1 and an insert at index 4, producing "1234
        // 5".
        final int temp = initialString.length() / divisor;
        for (int i = 0; i < temp; i++) {
            stringBuilder.insert(((i + 1) * 4) + i, insChar);
        }

        setText(stringBuilder.toString());
        // setText places the cursor at the start, so it is moved back to the end.
        setSelection(getText().length());

        formatting = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (cardIcon != null) {
            // The icon fills the padded height and takes its width from the intrinsic aspect
            // ratio: with a padded height of 48 px and an aspect of 1.5, left is right minus 72.
            final float aspect = (float) cardIcon.getIntrinsicWidth()
                    / (float) cardIcon.getIntrinsicHeight();
            int errorOffset = 0;
            // While an error is set, the icon is shifted 32 dp to the left.
            if (getError() != null && getError().length() > 0) {
                errorOffset = (int) (getResources().getDisplayMetrics().density * 32);
            }
            int right = getWidth() - getPaddingRight() - errorOffset;
            int top = getPaddingTop();
            int bottom = getHeight() - getPaddingBottom();
            int left = (int) (right - aspect * (bottom - top));
            cardIcon.setBounds(left, top, right, bottom);
            cardIcon.draw(canvas);
        }
    }

    @SuppressWarnings("unused")
    public String getCreditCardNum() {
        // Returns the number without the display spaces.
        return getText().toString().replace(" ", "");
    }

    @SuppressWarnings("unused")
    public int getMaxLength() {
        return maxLength;
    }

    @SuppressWarnings("unused")
    public String getCardType() {
        String cardBrand;

        // The generic card icon, or any other id, gives "default".
        switch(cardType) {
            case R.drawable.amex:
                cardBrand = "amex";
                break;

        case R.drawable.dinersclub:
            cardBrand = "diners club";
            break;

        case R.drawable.discover:
            cardBrand = "discover";
            break;

        case R.drawable.jcb:
            cardBrand = "jcb";
            break;

        case R.drawable.master:
            cardBrand = "mastercard";
            break;

        case R.drawable.visa:
            cardBrand = "visa";
            break;

        default:
            cardBrand = "default";

        }

        return cardBrand;
    }
}
