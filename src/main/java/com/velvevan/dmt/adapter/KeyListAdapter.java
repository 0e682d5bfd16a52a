/*
 * Binds a list of strings to a RecyclerView, one item_key_list row per string. The list is kept by
 * reference, so changes to it show only after the caller notifies the adapter.
 */
package com.velvevan.dmt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvevan.dmt.R;

import java.util.List;

/**
 * 物业钥匙列表，每行一个名称
 */
public class KeyListAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<String> titles;

  public KeyListAdapter(Context context, List<String> titles) {
    this.context = context;
    this.titles = titles;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot false: the row takes the parent's layout params, and RecyclerView attaches it
    // itself.
    View view = LayoutInflater.from(context).inflate(R.layout.item_key_list, parent, false);
    return new KeyViewHolder(view);
  }

  /**
   * The cast holds because onCreateViewHolder always returns a KeyViewHolder.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((KeyViewHolder) holder).titleView.setText(titles.get(position));
  }

  @Override
  public int getItemCount() {
    return titles.size();
  }

  class KeyViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public KeyViewHolder(View itemView) {
      super(itemView);
      this.titleView = (TextView) itemView.findViewById(R.id.item_key_list_title_tv);
    }
  }
}
