/*
 * Inflates its layout into itself as a centred vertical column and switches between a spinner and
 * an image with a message. Callers set the image and text, then call setLoading as a load starts
 * and again when it ends.
 */
package com.zalnonia.passenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnonia.passenger.R;

/**
 * What a list shows when it has no rows: an image and a message, or a spinner while loading.
 */
public class EmptyView extends LinearLayout {

    private ImageView imageView;
    private TextView messageView;
    private ProgressBar progressBar;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors share this, so XML and code get the same setup. All three fields are set
     * here and used without null checks later.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_empty_view, this, true);
        imageView = (ImageView) findViewById(R.id.empty_view_image);
        messageView = (TextView) findViewById(R.id.empty_view_message);
        progressBar = (ProgressBar) findViewById(R.id.empty_view_progress);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setImage(int drawableRes) {
        imageView.setImageResource(drawableRes);
    }

    /**
     * While loading only the spinner shows; afterwards the image and message.
     */
    public void setLoading(boolean loading) {
        // Until setLoading is first called, the views shown are whatever the layout declares.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        imageView.setVisibility(loading ? View.GONE : View.VISIBLE);
        messageView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }
}
