/*
 * Shows each DeviceEntity's title as a row in a room picker and tells OnItemClickListener which
 * position was tapped. Only the position is passed, so the caller looks the device up in its own
 * list, which is the same list object this adapter holds.
 */
package com.velvevan.dmt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.DeviceEntity;

import java.util.List;

public class RoomSelectAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<DeviceEntity> rooms;
  private OnItemClickListener listener;

  public RoomSelectAdapter(Context context, List<DeviceEntity> rooms) {
    this.context = context;
    this.rooms = rooms;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_videoselectroom_dialog, parent, false);
    return new RoomViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    RoomViewHolder viewHolder = (RoomViewHolder) holder;
    viewHolder.roomText.setText(rooms.get(position).getTitle());

    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap with no listener set is ignored.
        if (listener != null) {
          listener.onItemClick(v, position);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return rooms.size();
  }

  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Receives the tapped view and its position as of the last bind.
   */
  public interface OnItemClickListener {
    void onItemClick(View v, int position);
  }

  class RoomViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private TextView roomText;

    public RoomViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      this.roomText = (TextView) itemView.findViewById(R.id.video_selectroom_dialog_tv);
    }
  }
}
