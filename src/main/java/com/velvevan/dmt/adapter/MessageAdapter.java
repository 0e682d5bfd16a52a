package com.velvevan.dmt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.ManagerMsgEntity;
import com.velvevan.dmt.util.TimeUtils;

import java.util.ArrayList;

/**
 * 物业消息列表，行与业主通知相同（类型、地点、时间）
 */
public class MessageAdapter extends RecyclerView.Adapter {
  private Context context;
  private ArrayList<ManagerMsgEntity> messages;
  private OnItemClickListener listener;

  public MessageAdapter(Context context, ArrayList<ManagerMsgEntity> messages) {
    this.context = context;
    this.messages = messages;
  }

  public void setData(ArrayList<ManagerMsgEntity> messages) {
    this.messages = messages;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_owner_inform, parent, false);
    return new MessageViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    MessageViewHolder viewHolder = (MessageViewHolder) holder;
    final ManagerMsgEntity msg = messages.get(position);

    String type = msg.getType();
    // "1" 骚扰举报, "2" 可疑举报, "3" 危险举报, as in OwnerInformAdapter.
    if ("1".equals(type)) {
      viewHolder.typeView.setText("骚扰举报");
    } else if ("2".equals(type)) {
      viewHolder.typeView.setText("可疑举报");
    } else if ("3".equals(type)) {
      viewHolder.typeView.setText("危险举报");
    }
    viewHolder.timeView.setText(TimeUtils.formatRelativeTime(msg.getCtime()));
    if (msg.getHappen_v() != null) {
      viewHolder.addressView.setText(msg.getHappen_v());
    }

    final int index = position;
    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onItemClick(index, msg);
      }
    });
  }

  @Override
  public int getItemCount() {
    return messages.size();
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public interface OnItemClickListener {
    void onItemClick(int pos, ManagerMsgEntity data);
  }

  class MessageViewHolder extends RecyclerView.ViewHolder {
    private TextView typeView;
    private TextView addressView;
    private TextView timeView;

    public MessageViewHolder(View itemView) {
      super(itemView);
      this.typeView = (TextView) itemView.findViewById(R.id.item_ownerinformer_type_tv);
      this.addressView = (TextView) itemView.findViewById(R.id.item_ownerinformer_address_tv);
      this.timeView = (TextView) itemView.findViewById(R.id.item_ownerinformer_time_tv);
    }
  }
}
