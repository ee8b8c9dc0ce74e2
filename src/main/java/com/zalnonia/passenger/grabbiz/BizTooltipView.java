/*
 * Shows a tooltip placed below an anchor, on top of the coach mark base class, using its own
 * layout and text views. getLayoutId supplies the layout, and initViews binds contentView,
 * titleView and descriptionView from it. initViews must therefore run before showConcurLinkedText
 * or updatePosition touch those fields. showConcurLinkedText fills the title and description with
 * fixed strings.
 */
package com.zalnonia.passenger.grabbiz;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.widget.CoachMarkView;

/**
 * A coach mark view showing a tooltip with a title and a description.
 */
public class BizTooltipView extends CoachMarkView {

    public BizTooltipView(Context context, int anchorId) {
        super(context, anchorId);
    }

    @Override
    protected void initViews() {
        contentView = findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.tooltip_title);
        descriptionView = (TextView) findViewById(R.id.tooltip_description);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tooltip_tag;
    }

    public void showConcurLinkedText() {
        titleView.setText(R.string.concur_linked);
        descriptionView.setText(R.string.concur_linked_description);
    }

    @Override
    protected void updatePosition() {
        // The content's left edge sits at the anchor's horizontal center; for example, an anchor
        // spanning 100 to 300 puts it at x = 200.
        final float centerX = (float) (anchorRect.right + anchorRect.left) / 2;
        final float left = centerX;
        contentView.setX(left);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        // The width reaches from that left edge to this view's right edge, so a measured width of
        // 1080 with x = 200 gives 880; requestLayout below applies it.
        layoutParams.width = getMeasuredWidth() - (int) contentView.getX();
        // The top edge is aligned with the anchor's bottom, so the tooltip appears just under the
        // anchor.
        contentView.setY(anchorRect.bottom);
        contentView.setVisibility(View.VISIBLE);
        requestLayout();
    }

}
