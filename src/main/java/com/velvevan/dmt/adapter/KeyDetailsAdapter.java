/*
 * Lists KeyEntity records with a switch-style toggle, a name and a remark per row. A key whose
 * state is "1" shows as on. Rows whose user id matches the signed-in user from UserSession hide
 * the toggle and show a default key name; other rows show the key's phone number. Flipping a
 * toggle calls OnToggleListener with the new checked state and the row position. The adapter does
 * not change the entity itself, so the caller must update its data.
 */
package com.velvevan.dmt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velvevan.dmt.R;
import com.velvevan.dmt.entities.KeyEntity;
import com.velvevan.dmt.util.UserSession;

import java.util.List;

public class KeyDetailsAdapter extends RecyclerView.Adapter {
  /**
   * Only this exact string counts as open. Any other state, including null, shows the off image,
   * because equals is called on the constant.
   */
  private static final String STATE_OPEN = "1";

  private Context context;
  private List<KeyEntity> keys;
  private OnToggleListener listener;

  public KeyDetailsAdapter(Context context, List<KeyEntity> keys) {
    this.context = context;
    this.keys = keys;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_key_details, parent, false);
    return new KeyDetailsViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final KeyDetailsViewHolder viewHolder = (KeyDetailsViewHolder) holder;
    final KeyEntity keyEntity = keys.get(position);
    // Checked state and drawable are set together because the drawable supplies the on/off image.
    // The recycled row's listener is removed first, so setChecked reports no toggle for its old key.
    viewHolder.toggle.setOnCheckedChangeListener(null);
    if (STATE_OPEN.equals(keyEntity.getState())) {
      viewHolder.toggle.setChecked(true);
      viewHolder.toggle.setButtonDrawable(R.mipmap.ios7_switch_on);
    } else {
      viewHolder.toggle.setChecked(false);
      viewHolder.toggle.setButtonDrawable(R.mipmap.ios7_switch_off);
    }

    String userId = keyEntity.getUserid();
    // The user's own key cannot be switched from this list, since its toggle is removed from the
    // layout with GONE rather than disabled.
    if (UserSession.getUserId(context).equals(userId)) {
      viewHolder.toggle.setVisibility(View.GONE);
      viewHolder.keyNameView.setText(R.string.default_keyname);
    } else {
      viewHolder.toggle.setVisibility(View.VISIBLE);
      viewHolder.keyNameView.setText(keyEntity.getPhone());
    }

    String remark = keyEntity.getRemark();
    // Null and empty remarks both clear the text, so a recycled row does not keep the previous
    // key's remark.
    if (remark != null && (!remark.isEmpty())) {
      viewHolder.remarkView.setText(remark);
    } else {
      viewHolder.remarkView.setText("");
    }

    // Attached only after setChecked above, so binding itself never reports a toggle. The position
    // reported is the one captured at this bind.
    viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.onToggle(viewHolder.toggle,isChecked, position);
      }
    });
  }

  @Override
  public int getItemCount() {
    return keys.size();
  }

  public void setListener(OnToggleListener listener) {
    this.listener = listener;
  }

  public interface OnToggleListener {
    void onToggle(View view, boolean isChecked, int position);
  }

  class KeyDetailsViewHolder extends RecyclerView.ViewHolder {
    private TextView keyNameView;
    private TextView remarkView;
    private ToggleButton toggle;

    public KeyDetailsViewHolder(View itemView) {
      super(itemView);
      this.keyNameView = (TextView) itemView.findViewById(R.id.keydetails_keyname_tv);
      this.remarkView = (TextView) itemView.findViewById(R.id.keydetails_keyremark_tv);
      this.toggle = (ToggleButton) itemView.findViewById(R.id.keydetails_item_tb);
    }
  }
}
