/*
 * Tooltip for corporate cards that uses its own layout, binds the inherited content, title and
 * description views, and places the content just below the anchor. Horizontal centring waits for a
 * layout pass through TooltipLayoutListener, because the content's width is only known after it
 * has been measured.
 */
package com.zalnonia.passenger.grabbiz;

import android.content.Context;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.widget.TooltipView;

public class CorporateTooltip extends TooltipView
{
    public CorporateTooltip(Context context, int preferenceIndex)
    {
        super(context, preferenceIndex);
    }

    public void setCompanyName(String companyName)
    {
        // The company name fills the format argument in the corporate_card_description string.
        descriptionView.setText(String.format(getContext().getString(R.string.corporate_card_description), companyName));
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.layout_tooltip_corporate;
    }

    @Override
    protected void bindViews()
    {
        contentView = findViewById(R.id.content);

        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);
    }

    @Override
    protected void positionTooltip()
    {
        contentView.setY(anchorRect.bottom);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new TooltipLayoutListener(this));
    }
}
