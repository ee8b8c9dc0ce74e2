/*
 * Compound view that shows a booking's tag as an icon plus a label, with an extra Concur icon that
 * can be shown or hidden. Each constructor chains to the three-argument one, which inflates
 * booking_tag_layout into this RelativeLayout and keeps references to the three child views. The
 * setters only change those views, so they can be called any time after construction.
 */
package com.zalnonia.passenger.grabbiz;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.grabbike.passenger.R;

public class BookingTagWidget extends RelativeLayout
{
    private ImageView tagIcon;
    private TextView tagType;
    private View concurIcon;

    public BookingTagWidget(Context context)
    {
        this(context, null);
    }

    public BookingTagWidget(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BookingTagWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Passing this as the root attaches the inflated children directly, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.booking_tag_layout, this);

        tagIcon = (ImageView) findViewById(R.id.tag_icon);
        tagType = (TextView) findViewById(R.id.tag_type);
        concurIcon = findViewById(R.id.concur_icon);
    }

    public void setBookingTag(String bookingTag)
    {
        // There are three outcomes: BUSINESS gets the business icon and the localized label;
        // PERSONAL, null or empty gets the personal icon and label; any other value keeps the
        // business icon and shows the raw string as its label.
        if (TextUtils.equals(bookingTag, "BUSINESS"))
        {
            tagIcon.setImageResource(R.drawable.ic_business);
            tagType.setText(getContext().getText(R.string.business));
        }
        else if (TextUtils.equals(bookingTag, "PERSONAL") || TextUtils.isEmpty(bookingTag))
        {
            tagIcon.setImageResource(R.drawable.ic_personal);
            tagType.setText(getContext().getText(R.string.personal));
        }
        else
        {
            tagIcon.setImageResource(R.drawable.ic_business);
            tagType.setText(bookingTag);
        }
    }

    public void setConcurVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so the hidden icon takes up no space in the layout.
        concurIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTagIconVisible(boolean visible)
    {
        tagIcon.setVisibility(visible ? VISIBLE : GONE);
    }
}
