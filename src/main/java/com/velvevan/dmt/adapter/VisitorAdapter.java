/*
 * Builds call history rows from VisitorFragmentEntity records, comparing each record's caller id
 * with the signed-in user's id from UserSession. A row shows the location text in the phone field
 * and the call time through TimeUtils.formatRelativeTime. It also shows an answered or unanswered
 * label from the state, plus an icon and text colour chosen by call direction and state.
 * updateVisitors swaps the held list and redraws every row.
 */
package com.velvevan.dmt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.VisitorFragmentEntity;
import com.velvevan.dmt.util.TimeUtils;
import com.velvevan.dmt.util.UserSession;

import java.util.List;

/**
 * Call history rows. Values come from getLocation, getCallTime, getState and getCallerId and are
 * shown as phone, time, answer state and caller id.
 */
public class VisitorAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<VisitorFragmentEntity> visitors;
  private OnItemClickListener listener;

  public VisitorAdapter(Context context, List<VisitorFragmentEntity> visitors) {
    this.context = context;
    this.visitors = visitors;
  }

  /**
   * Replaces the list reference rather than copying it, then redraws all rows.
   */
  public void updateVisitors(List<VisitorFragmentEntity> visitors) {
    this.visitors = visitors;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_visitor_list, parent, false);
    return new VisitorViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    VisitorViewHolder viewHolder = (VisitorViewHolder) holder;
    VisitorFragmentEntity visitor = visitors.get(position);

    String location = visitor.getLocation();
    String time = visitor.getCallTime();
    String state = visitor.getState();
    String summoner = visitor.getCallerId();

    // Read on each bind and compared with the caller id to tell outgoing calls from incoming ones.
    String uid = UserSession.getUserId(context);
    viewHolder.phoneText.setText(location);
    viewHolder.timeText.setText(TimeUtils.formatRelativeTime(time));

    // 判断视频通话的类型
    // 设置类型文本
    if (state.equals("1")) {
      // Only state "1" counts as answered; any other value is labelled unanswered.
      viewHolder.typeText.setText("已接听");
    } else {
      viewHolder.typeText.setText("未接听");
    }
    // 设置类型图标和文本颜色
    if (uid.equals(summoner)) {
      // Checked before the state, so an outgoing call gets the outgoing icon and gray text whether
      // or not it was answered.
      viewHolder.typeIcon.setImageResource(R.mipmap.outgoing);
      viewHolder.phoneText.setTextColor(context.getResources().getColor(R.color.textcolor_gray32));
      viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.textcolor_gray32));
    } else if (state.equals("1")) {
      viewHolder.typeIcon.setImageResource(R.mipmap.incoming);
      viewHolder.phoneText.setTextColor(context.getResources().getColor(R.color.textcolor_gray32));
      viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.textcolor_gray32));
    } else {
      // An incoming call with any state other than "1", for example state "0" from another caller,
      // gets the missed icon and orange text.
      viewHolder.typeIcon.setImageResource(R.mipmap.incoming_no);
      viewHolder.phoneText.setTextColor(context.getResources().getColor(R.color.textOrbtbg_orange));
      viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.textOrbtbg_orange));
    }
  }

  @Override
  public int getItemCount() {
    return visitors.size();
  }

  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public interface OnItemClickListener {
  }

  class VisitorViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private ImageView avatar;
    private TextView phoneText;
    private TextView timeText;
    private TextView typeText;
    private ImageView typeIcon;

    public VisitorViewHolder(View view) {
      super(view);
      this.typeIcon = (ImageView) view.findViewById(R.id.item_visitor_calltype);
      this.avatar = (ImageView) view.findViewById(R.id.item_visitor_img);
      this.phoneText = (TextView) view.findViewById(R.id.item_visitor_phone_tv);
      this.timeText = (TextView) view.findViewById(R.id.item_visitor_time_tv);
      this.typeText = (TextView) view.findViewById(R.id.item_visitor_type_tv);
      this.itemView = view;

    }
  }
}
