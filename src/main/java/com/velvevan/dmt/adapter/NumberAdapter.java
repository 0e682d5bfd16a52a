/*
 * Displays a list of strings, one per row. A row is reported to OnItemFocusListener when it gains
 * focus, not when it is clicked, and losing focus is ignored. The list is held by reference, so
 * the caller must notify the adapter after changing it.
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

public class NumberAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<String> numbers;
  /**
   * Must be set before any row can take focus, because the focus handler calls it without a null
   * check.
   */
  private OnItemFocusListener listener;

  public NumberAdapter(Context context, List<String> numbers) {
    this.context = context;
    this.numbers = numbers;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_video_selectenumber, parent, false);
    return new NumberViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final NumberViewHolder viewHolder = (NumberViewHolder) holder;
    viewHolder.numberText.setText(numbers.get(position));

    // Replaced on each bind, so a recycled row reports its current position.
    viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          listener.onItemSelected(viewHolder.itemView, position);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return numbers.size();
  }

  public void setListener(OnItemFocusListener listener) {
    this.listener = listener;
  }

  /**
   * Receives the focused row view and its position as of the last bind.
   */
  public interface OnItemFocusListener {
    void onItemSelected(View v, int position);
  }

  class NumberViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private TextView numberText;

    public NumberViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      this.numberText = (TextView) itemView.findViewById(R.id.video_selectenumber_tv);
    }
  }
}
