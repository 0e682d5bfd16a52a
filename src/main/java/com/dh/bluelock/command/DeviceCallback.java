/*
 * Defines a base listener whose onEvent, onResult, onError, onStatus, onTimeout, onUpdate and
 * onNotify overloads do nothing by default, so a subclass overrides only the ones it needs.
 * onFinished is the one abstract member. Two defaults call it, so a subclass learns that an
 * operation ended even without overriding those two. The Object methods at the end only delegate
 * to the superclass and change nothing.
 */
package com.dh.bluelock.command;

import com.dh.bluelock.listener.DataListener;
import com.dh.bluelock.object.LEDevice;

import java.util.List;

public abstract class DeviceCallback {
  public void onEvent() {
  }

  public void onEvent(LEDevice paramLEDevice) {
  }

  public void onEvent(LEDevice paramLEDevice, String paramString) {
  }

  public void onEvent(LEDevice paramLEDevice, String paramString, int paramInt) {
  }

  public void onEvent(LEDevice paramLEDevice, String paramString1, String paramString2) {
  }

  public void onEvent(LEDevice paramLEDevice, String paramString1, String paramString2, int paramInt) {
  }

  public void onEvent(LEDevice paramLEDevice, String paramString1, String paramString2, int paramInt1, int paramInt2) {
  }

  public void onEvent(LEDevice paramLEDevice, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
  }

  public void onEvent(LEDevice paramLEDevice, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
  }

  public void onEvent(LEDevice paramLEDevice, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, String paramString3) {
  }

  public void onEvent(LEDevice paramLEDevice, String paramString1, String paramString2, int paramInt, String paramString3) {
  }

  /**
   * Unlike the other onEvent overloads, this nine-argument form reports completion by calling
   * onFinished. An override that skips super must call onFinished itself if it still needs that
   * signal.
   */
  public void onEvent(LEDevice paramLEDevice, String paramString1, String paramString2, int paramInt1, String paramString3, String paramString4, int paramInt2, int paramInt3, int paramInt4) {
    onFinished();
  }

  public void onEvent(LEDevice paramLEDevice, String paramString1, String paramString2, int paramInt, List paramList1, List paramList2) {
  }

  public void onEvent(LEDevice paramLEDevice, String paramString1, String paramString2, String paramString3) {
  }

  public void onEvent(LEDevice paramLEDevice, String paramString1, String paramString2, String paramString3, String paramString4) {
  }

  /**
   * Overloads that take a DataListener instead of a device, here and in onResult, are empty hooks
   * as well.
   */
  public void onEvent(DataListener paramDataListener) {
  }

  public void onEvent(int paramInt) {
  }

  public void onEvent(int paramInt, List paramList, boolean paramBoolean) {
  }

  /**
   * Called from the default nine-argument onEvent and from onTimeout, and subclasses decide what
   * ending an operation means.
   */
  public abstract void onFinished();

  public void onNotify(LEDevice paramLEDevice, String paramString1, String paramString2) {
  }

  public void onResult(DataListener paramDataListener) {
  }

  public void onResult(LEDevice paramLEDevice) {
  }

  public void onResult(LEDevice paramLEDevice, String paramString1, String paramString2) {
  }

  public void onResult(LEDevice paramLEDevice, String paramString1, String paramString2, int paramInt) {
  }

  public void onResult(LEDevice paramLEDevice, String paramString1, String paramString2, int paramInt, String paramString3) {
  }

  /**
   * This has the same nine parameter types as the onEvent that calls onFinished, but by default it
   * does nothing.
   */
  public void onResult(LEDevice paramLEDevice, String paramString1, String paramString2, int paramInt, String paramString3, String paramString4, int paramInt2, int paramInt3, int paramInt4) {
  }

  public void onResult(LEDevice paramLEDevice, String paramString1, String paramString2, String paramString3) {
  }

  public void onError(LEDevice paramLEDevice) {
  }

  public void onError(LEDevice paramLEDevice, String paramString1, String paramString2) {
  }

  public void onError(LEDevice paramLEDevice, String paramString1, String paramString2, String paramString3) {
  }

  public void onStatus(LEDevice paramLEDevice, String paramString1, String paramString2) {
  }

  /**
   * A timeout also ends the operation, because the default forwards to onFinished; an override
   * without super drops that call.
   */
  public void onTimeout(LEDevice paramLEDevice, String paramString1, String paramString2) {
    onFinished();
  }

  public void onUpdate(LEDevice paramLEDevice, String paramString1, String paramString2) {
  }

  /**
   * These overrides call straight through to Object, so equality stays identity-based and clone
   * throws CloneNotSupportedException unless a subclass implements Cloneable.
   */
  protected Object clone()
      throws CloneNotSupportedException {
    return super.clone();
  }

  public boolean equals(Object paramObject) {
    return super.equals(paramObject);
  }

  protected void finalize()
      throws Throwable {
    super.finalize();
  }

  public int hashCode() {
    return super.hashCode();
  }

  public String toString() {
    return super.toString();
  }
}
