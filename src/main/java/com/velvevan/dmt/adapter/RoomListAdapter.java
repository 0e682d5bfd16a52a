/*
 * Lists RoomEntity rows sorted by room number, marks rooms with state "0" as unavailable, and
 * forwards taps on other rooms to OnItemClickListener. Sorting happens in the constructor and in
 * updateRooms, in place on the list passed in, so the caller's list is reordered too. The click
 * handler reads the room from the adapter's current list at click time.
 */
package com.velvevan.dmt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.RoomEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<RoomEntity> rooms;
  private OnItemClickListener listener;

  public RoomListAdapter(Context context, List<RoomEntity> rooms) {
    this.context = context;
    this.rooms = rooms;
    sortByRoomNumber();
  }

  private void sortByRoomNumber() {
    // Room numbers compare as strings, character by character. For example, "1002" sorts before
    // "201" because '1' is less than '2'.
    Collections.sort(rooms, new Comparator() {
      @Override
      public int compare(Object lhs, Object rhs) {
        return compareRoomNumbers((RoomEntity) lhs, (RoomEntity) rhs);
      }

      public int compareRoomNumbers(RoomEntity t1, RoomEntity t2) {
        String room1 = t1.getRoomnumber();
        String room2 = t2.getRoomnumber();
        return room1.compareTo(room2);
      }
    });
  }

  /**
   * The new list is sorted before the redraw, so positions match the display order.
   */
  public void updateRooms(List<RoomEntity> rooms) {
    this.rooms = rooms;
    sortByRoomNumber();
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_video_selectenumber2, parent, false);
    return new RoomListViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final RoomListViewHolder viewHolder = (RoomListViewHolder) holder;
    RoomEntity room = rooms.get(position);
    viewHolder.roomText.setText(room.getRoomnumber());

    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Looks the room up at click time, so it reflects the list held then rather than the
          // entry that was bound.
          listener.onItemClick(viewHolder.itemView, position, rooms.get(position));
      }
    });

    String state = room.getState();
    // setOnClickListener above makes the view clickable, so setClickable(false) must come after it
    // for state "0" rooms to ignore taps. Those rows also show the state label.
    if (state != null && "0".equals(state)) {
      viewHolder.itemView.setClickable(false);
      viewHolder.stateText.setVisibility(View.VISIBLE);
    } else {
      viewHolder.itemView.setClickable(true);
      viewHolder.stateText.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return rooms.size();
  }

  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position, RoomEntity room);
  }

  class RoomListViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private TextView roomText;
    private TextView stateText;

    public RoomListViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      this.roomText = (TextView) itemView.findViewById(R.id.video_selectenumber_tv2);
      this.stateText = (TextView) itemView.findViewById(R.id.video_state_tv);
    }
  }
}
