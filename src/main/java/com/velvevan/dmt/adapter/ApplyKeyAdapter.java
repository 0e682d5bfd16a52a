/*
 * Shows KeyInfo entries as rows of name, room number and address, and reports a tapped row to the
 * listener set through setListener. The adapter holds a reference to the list passed in and does
 * not copy it. After changing that list, the caller must call the RecyclerView notify methods.
 */
package com.velvevan.dmt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.KeyInfo;

import java.util.List;

public class ApplyKeyAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<KeyInfo> entries;
  /**
   * Must be set before any row is tapped, because the click handler calls it without a null check.
   */
  private OnItemClickListener listener;

  public ApplyKeyAdapter(Context context, List<KeyInfo> entries) {
    this.context = context;
    this.entries = entries;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_applykeylist, parent, false);
    return new ApplyKeyViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final ApplyKeyViewHolder viewHolder = (ApplyKeyViewHolder) holder;
    final KeyInfo info = entries.get(position);
    viewHolder.nameView.setText(info.getName());
    viewHolder.roomView.setText(info.getRoomnumber());
    viewHolder.addressView.setText(info.getAddress());

    // A fresh listener is attached on every bind, so a recycled row reports the position and entry
    // it now shows, not the ones it was first bound to.
    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onItemClick(viewHolder.itemView, position, info);
      }
    });
  }

  @Override
  public int getItemCount() {
    return entries.size();
  }

  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  /**
   * Receives the row view, its position as of the last bind, and the entry at that position.
   */
  public interface OnItemClickListener {
    void onItemClick(View view, int position, KeyInfo info);
  }

  class ApplyKeyViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private TextView nameView;
    private TextView roomView;
    private TextView addressView;

    public ApplyKeyViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      this.nameView = (TextView) itemView.findViewById(R.id.applykeylist_name_tv);
      this.roomView = (TextView) itemView.findViewById(R.id.applykeylist_room_tv);
      this.addressView = (TextView) itemView.findViewById(R.id.applykeylist_address_tv);
    }
  }
}
