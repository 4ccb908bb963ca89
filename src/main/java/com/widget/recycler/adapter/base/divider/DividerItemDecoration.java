package com.widget.recycler.adapter.base.divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider after each visible child of a RecyclerView and reserves space for it below every
 * item. If both the theme drawable and a paint exist, both are drawn in the same rectangle, with
 * the paint drawn last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    /**
     * Thickness in pixels, used for both drawing and item offsets. It stays 2 px unless the custom
     * constructor sets it, whatever size the drawable itself has.
     */
    private int dividerSize = 2;
    private Paint dividerPaint;
    /**
     * 列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
     */
    private int orientation;

    /**
     * @param orientation 列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
     */
    public DividerItemDecoration(Context context, int orientation) {
        // Only the two LinearLayoutManager constants are accepted; any other value throws here.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // This is null when the theme has no listDivider, and drawing then skips the drawable.
        divider = a.getDrawable(0);
        // The TypedArray must not be used after recycle, so the drawable is read first.
        a.recycle();
    }

    /**
     * 自定义分割线
     *
     * @param context       上下文
     * @param orientation   列表方向
     * @param dividerSize   分割线宽度（px）
     * @param dividerColor  分割线颜色
     */
    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor){
        // The theme drawable is still loaded, so it is drawn underneath the paint colour.
        this(context, orientation);
        this.dividerSize = dividerSize;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绘制横向item分割线
     */
    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        final int parentLeft = parent.getPaddingLeft();
        final int parentRight = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin. For example, bottom 100,
            // margin 4 and size 2 cover rows 104 to 106.
            final int childTop = child.getBottom() + params.bottomMargin;
            final int childBottom = childTop + dividerSize;
            if (divider != null) {
                divider.setBounds(parentLeft, childTop, parentRight, childBottom);
                divider.draw(canvas);
            }
            if (dividerPaint != null) {
                canvas.drawRect(parentLeft, childTop, parentRight, childBottom, dividerPaint);
            }
        }
    }

    /**
     * 绘制纵向item分割线
     */
    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        final int parentTop = parent.getPaddingTop();
        final int parentBottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts right of the child's right margin and spans the parent's height
            // inside its padding.
            final int childLeft = child.getRight() + params.rightMargin;
            final int childRight = childLeft + dividerSize;
            if (divider != null) {
                divider.setBounds(childLeft, parentTop, childRight, parentBottom);
                divider.draw(canvas);
            }
            if (dividerPaint != null) {
                canvas.drawRect(childLeft, parentTop, childRight, parentBottom, dividerPaint);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL draws dividers under each child, in the space getItemOffsets reserves; any
        // other value draws them along the right edge of each child.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else {
            drawVerticalDividers(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, including the last, gets dividerSize pixels of extra bottom space.
        outRect.set(0, 0, 0, dividerSize);
    }
}
