// Stand-in for the yanzhenjie SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written for this project.
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenuBridge {

    private final SwipeMenuRecyclerView recyclerView;
    private final SwipeMenuRecyclerView.SwipeRow row;
    private final int direction;
    private final int adapterPosition;

    /**
     * Carries no menu-item index, unlike the library's bridge, which reports the clicked button.
     */
    SwipeMenuBridge(SwipeMenuRecyclerView recyclerView, SwipeMenuRecyclerView.SwipeRow row, int direction, int adapterPosition) {
        this.recyclerView = recyclerView;
        this.row = row;
        this.direction = direction;
        this.adapterPosition = adapterPosition;
    }

    public void closeMenu() {
        recyclerView.closeMenu(row);
    }

    /** -1: the right-side menu. */
    public int getDirection() {
        return direction;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }
}
