// Stand-in for the yanzhenjie SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written for this project.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 每行包进一个 SwipeRow：行视图在左，创建器给出的右侧菜单排在它右边界之外；
 * 水平拖动一行即横向滚动该行，露出菜单。
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator menuCreator;
    private SwipeItemClickListener itemClickListener;
    private SwipeMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private SwipeRow openRow;   // 菜单已打开的行
    private SwipeRow dragRow;   // 本次触摸按下的行
    private boolean dragging;
    private float downX, downY;
    private int startScroll;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void closeMenu(SwipeRow row) {
        row.scrollTo(0, 0);
        if (openRow == row) {
            openRow = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            dragging = false;
            View child = findChildViewUnder(downX, downY);
            dragRow = child instanceof SwipeRow ? (SwipeRow) child : null;
            if (openRow != null && openRow != dragRow) {
                closeMenu(openRow);
            }
        } else if (action == MotionEvent.ACTION_MOVE && !dragging && dragRow != null && dragRow.menu.getMeasuredWidth() > 0) {
            float dx = Math.abs(e.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(e.getY() - downY)) {
                // 横向拖动开始：取消子视图和列表自身对这次触摸的处理
                dragging = true;
                startScroll = dragRow.getScrollX();
                MotionEvent cancel = MotionEvent.obtain(e);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (!dragging) {
            return super.dispatchTouchEvent(e);
        }
        int menuWidth = dragRow.menu.getMeasuredWidth();
        int x = Math.max(0, Math.min(menuWidth, startScroll + (int) (downX - e.getX())));
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            // Snaps straight to open or shut, without the library's animated scroll.
            x = x > menuWidth / 2 ? menuWidth : 0;
            openRow = x > 0 ? dragRow : (openRow == dragRow ? null : openRow);
        }
        dragRow.scrollTo(x, 0);
        return true;
    }

    /** 一行：内容视图 + 排在其右侧边界外的菜单。 */
    static class SwipeRow extends ViewGroup {
        final View content;
        final LinearLayout menu;

        SwipeRow(Context context, View content) {
            super(context);
            this.content = content;
            menu = new LinearLayout(context);
            addView(content);
            addView(menu);
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            content.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width), getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            int height = content.getMeasuredHeight();
            menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
    }

    private static class RowHolder extends ViewHolder {
        final SwipeRow row;
        final ViewHolder inner;

        RowHolder(SwipeRow row, ViewHolder inner) {
            super(row);
            this.row = row;
            this.inner = inner;
        }
    }

    /** 包住应用的适配器：每行外面套一个 SwipeRow。 */
    private class MenuAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        MenuAdapter(Adapter adapter) {
            inner = adapter;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewHolder innerHolder = inner.createViewHolder(parent, viewType);
            final SwipeRow row = new SwipeRow(getContext(), innerHolder.itemView);
            final RowHolder holder = new RowHolder(row, innerHolder);
            SwipeMenu leftMenu = new SwipeMenu();
            SwipeMenu rightMenu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.onCreateMenu(leftMenu, rightMenu, viewType);
            }
            // Only the right menu is built; items added to leftMenu are dropped, unlike the
            // library, which shows a left menu on a rightward swipe.
            for (SwipeMenuItem item : rightMenu.items) {
                TextView view = new TextView(getContext());
                view.setBackgroundColor(item.backgroundColor);
                view.setText(item.text);
                view.setTextColor(item.textColor);
                view.setTextSize(item.textSize);
                view.setGravity(Gravity.CENTER);
                view.setLayoutParams(new LinearLayout.LayoutParams(item.width, item.height));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onItemClick(new SwipeMenuBridge(SwipeMenuRecyclerView.this, row,
                                    RIGHT_DIRECTION, holder.getAdapterPosition()));
                        }
                    }
                });
                row.menu.addView(view);
            }
            innerHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RowHolder rowHolder = (RowHolder) holder;
            closeMenu(rowHolder.row);
            inner.bindViewHolder(rowHolder.inner, position);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }
    }
}
