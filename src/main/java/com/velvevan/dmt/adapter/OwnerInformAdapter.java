/*
 * Shows report entries as rows of a type label, a relative time and an address. Taps are forwarded
 * to OnItemClickListener together with the tapped entry. The type code picks one of three fixed
 * labels, and the creation time is formatted by TimeUtils.formatRelativeTime. updateItems swaps in
 * a new list and redraws every row.
 */
package com.velvevan.dmt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.InformEntity;
import com.velvevan.dmt.util.TimeUtils;

import java.util.List;

public class OwnerInformAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<InformEntity> items;
  private OnItemClickListener listener;

  public OwnerInformAdapter(Context context, List<InformEntity> items) {
    this.context = context;
    this.items = items;
  }

  /**
   * Replaces the held list rather than copying into it, then redraws all rows because no finer
   * change information is given.
   */
  public void updateItems(List<InformEntity> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_owner_inform, parent, false);
    return new OwnerInformViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final OwnerInformViewHolder viewHolder = (OwnerInformViewHolder) holder;
    final InformEntity informEntity = items.get(position);

    String type = informEntity.getType();
    // Codes 1, 2 and 3 map to harassment, suspicious and danger report labels. Any other code
    // leaves the text untouched, so a recycled row keeps the label of the entry it showed before.
    if ("1".equals(type)) {
      viewHolder.typeView.setText("骚扰举报");
    } else if ("2".equals(type)) {
      viewHolder.typeView.setText("可疑举报");
    } else if ("3".equals(type)) {
      viewHolder.typeView.setText("危险举报");
    }

    String time = informEntity.getCtime();
    viewHolder.timeView.setText(TimeUtils.formatRelativeTime(time));

    String address = informEntity.getHappen_v();
    // Both branches set the text. The else branch passes null, which a TextView shows as empty,
    // clearing a recycled row's old address.
    if (address != null) {
      viewHolder.addressView.setText(address);
    } else {
      viewHolder.addressView.setText(null);
    }

    // Copied into a final local because the parameter is not final and the anonymous listener
    // below needs it.
    final int index = position;
    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onItemClick(viewHolder.itemView, index, informEntity);
      }
    });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position, InformEntity informEntity);
  }

  class OwnerInformViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private TextView typeView;
    private TextView addressView;
    private TextView timeView;

    public OwnerInformViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      this.typeView = (TextView) itemView.findViewById(R.id.item_ownerinformer_type_tv);
      this.addressView = (TextView) itemView.findViewById(R.id.item_ownerinformer_address_tv);
      this.timeView = (TextView) itemView.findViewById(R.id.item_ownerinformer_time_tv);

    }
  }
}
