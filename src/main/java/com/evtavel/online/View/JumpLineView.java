package com.evtavel.online.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evtavel.online.R;
import com.evtavel.online.Util.DensityUtils;

/**
 * The short underline below the two sort tabs. The view is split into two halves, tab 1 on the
 * left and tab 2 on the right; move(n) draws the line under tab n.
 */
public class JumpLineView extends View {
    private Paint paint;
    private int position = 1;

    public JumpLineView(Context context) {
        this(context, null);
    }

    public JumpLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void move(int n) {
        position = n;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact height the line is 3dp high.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(DensityUtils.dp2px(getContext(), 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is half as wide as a tab and centred under it.
        float half = getWidth() / 2f;
        float left = (position - 1) * half + half / 4;
        canvas.drawRect(left, 0, left + half / 2, getHeight(), paint);
    }
}
