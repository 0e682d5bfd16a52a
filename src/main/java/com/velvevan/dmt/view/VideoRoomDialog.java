/*
 * Dialog that lists the given devices in a vertical RecyclerView with dividers between rows.
 * Tapping a row opens VideoSelecteNumberActivity for that device and closes the dialog. The device
 * list passed to the constructor feeds both the adapter and the tap handler, which reads the
 * tapped entry by its position. A close image dismisses the dialog without choosing a device.
 */
package com.velvevan.dmt.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velvevan.dmt.R;
import com.velvevan.dmt.activity.VideoSelecteNumberActivity;
import com.velvevan.dmt.adapter.RoomSelectAdapter;
import com.velvevan.dmt.entities.DeviceEntity;

import java.util.List;

public class VideoRoomDialog extends Dialog {
    private Context context;
    private RecyclerView recyclerView;
    private ImageView closeButton;
    private List<DeviceEntity> devices;

    public VideoRoomDialog(@NonNull Context context, List<DeviceEntity> devices) {
        super(context, R.style.LoadingDialog_style);
        this.context = context;
        this.devices = devices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_selectroom);
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.video_selectroom_dialog_img);
        recyclerView = (RecyclerView) findViewById(R.id.video_selectroom_dialog_rv);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Positions reported by the adapter's listener are used as indexes into devices, so both
        // must see the same entries in the same order.
        RoomSelectAdapter adapter = new RoomSelectAdapter(context, devices);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        recyclerView.setAdapter(adapter);
        bindAdapter(adapter);
    }

    private void bindAdapter(RoomSelectAdapter adapter) {
        // Registered once per onCreate. position must lie within devices, otherwise devices.get
        // throws.
        adapter.setListener(new RoomSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, VideoSelecteNumberActivity.class);
                // The "deviceid" extra carries the entry's getDeviceid() value.
                intent.putExtra("deviceid", devices.get(position).getDeviceid());
                context.startActivity(intent);
                // The activity is launched first, then only this dialog is closed.
                dismiss();
            }
        });
    }
}
