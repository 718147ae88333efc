// Stand-in for the Google Maps Android utility library's IconGenerator: makes a marker icon by
// drawing a text, in the given text appearance and padding, over the given background into a
// Bitmap (a TextView measured at its natural size and drawn on a Canvas).
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class IconGenerator {

    private final Context context;
    private final TextView textView;

    public IconGenerator(Context context) {
        this.context = context;
        this.textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setBackground(Drawable background) {
        textView.setBackground(background);
    }

    public void setTextAppearance(int resId) {
        textView.setTextAppearance(context, resId);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
    }

    public Bitmap makeIcon(String text) {
        textView.setText(text);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(unspecified, unspecified);
        int width = Math.max(1, textView.getMeasuredWidth());
        int height = Math.max(1, textView.getMeasuredHeight());
        textView.layout(0, 0, width, height);
        Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        textView.draw(new Canvas(icon));
        return icon;
    }
}
