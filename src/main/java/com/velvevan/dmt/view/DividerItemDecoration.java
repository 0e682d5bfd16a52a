/*
 * Draws a divider drawable below each child that the RecyclerView currently has laid out, spanning
 * the parent's width inside its left and right padding.
 */
package com.velvevan.dmt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvevan.dmt.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable divider;

    public DividerItemDecoration(Context context){
        divider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; i ++){
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just under the child's bottom margin and is as tall as the
            // drawable's intrinsic height. No item offset is reserved for it here, so it is
            // painted over whatever lies below the child.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

    }
}
