// Stand-in for the RongCloud call SDK's incoming-call listener (io.rong.calllib), written for this project.
package io.rong.calllib;

public interface IRongReceivedCallListener {
    void onReceivedCall(RongCallSession callSession);

    void onCheckPermission(RongCallSession callSession);
}
