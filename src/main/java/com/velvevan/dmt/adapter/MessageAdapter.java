/*
 * Shows property messages with the same rows as the owner notice list by widening each
 * ManagerMsgEntity list to an InformEntity list for the parent adapter. It also wraps the caller's
 * listener so each click hands back the position and the ManagerMsgEntity.
 */
package com.velvevan.dmt.adapter;

import android.content.Context;
import android.view.View;

import com.velvevan.dmt.entities.InformEntity;
import com.velvevan.dmt.entities.ManagerMsgEntity;

import java.util.ArrayList;

/**
 * 物业消息列表，行与业主通知相同（类型、地点、时间）
 */
public class MessageAdapter extends OwnerInformAdapter {

  public MessageAdapter(Context context, ArrayList<ManagerMsgEntity> messages) {
    super(context, new ArrayList<InformEntity>(messages));
  }

  public void setData(ArrayList<ManagerMsgEntity> messages) {
    updateItems(new ArrayList<InformEntity>(messages));
  }

  public void setOnItemClickListener(final OnItemClickListener listener) {
    setListener(new OwnerInformAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position, InformEntity informEntity) {
        // The cast relies on every item having come in as a ManagerMsgEntity through the
        // constructor or setData; the clicked view is dropped.
        listener.onItemClick(position, (ManagerMsgEntity) informEntity);
      }
    });
  }

  public interface OnItemClickListener {
    void onItemClick(int pos, ManagerMsgEntity data);
  }
}
