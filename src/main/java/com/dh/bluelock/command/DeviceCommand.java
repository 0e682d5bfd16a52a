/*
 * Tracks one queued device operation for BluetoothController and reacts to the service's result
 * callbacks. The constructor and setters load the parameters, and when onCommandComplete reports
 * (0, 1), operationType selects which controller request to send with them. Most result and error
 * handlers record little or nothing and call owner.finishCommand, then clear device so later
 * callbacks skip it. onSetupResult pages through a reply by requesting the next page while the
 * link stays connected. onTimeSet may instead answer with a date frame built from the phone's
 * clock.
 */
package com.dh.bluelock.command;

import android.bluetooth.BluetoothAdapter;

import com.dh.bluelock.callback.BaseDeviceCallback;
import com.dh.bluelock.codec.FrameCodec;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.service.BluetoothBoardService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class DeviceCommand
  extends BaseDeviceCallback {
  /**
   * Controller that receives finishCommand, cancelCommand and every dispatched request; its
   * boardService is read to check the link state.
   */
  final BluetoothController owner;         // BluetoothController
  /**
   * Device the command targets. Most handlers set it to null after finishing, so a duplicate
   * callback does nothing, and setDevice arms them again.
   */
  private LEDevice device;
  private String address;
  private String password;
  private String pinCode;
  /**
   * Selects the request sent from onCommandComplete; values that have no case send nothing.
   */
  private int operationType;
  /**
   * Written by onSetupResult from paramInt3 and paramInt2 and reset to 0 by resetState. Case 6
   * requests the page held in connectAttempts.
   */
  private int connectAttempts;
  private int connectState;

  /**
   * resultCode and the first three values are filled by onDataReceived5/6 and sent again by case
   * 11.
   */
  private int resultCode;
  private int firstValue;
  private int secondValue;
  private int thirdValue;
  private int fourthValue;

  private String passwordValue;
  private int minValue;
  private int maxValue;
  private int sensorValue;
  private List valueList;
  private List flagList;
  private int index;
  private String label;
  private int typeValue;
  private String nameValue;
  private String keyValue;
  private int subValue;

  private int timeout;
  private int retryCount;
  private int interval;
  private int duration;
  private String remark;
  private Date dateValue;
  private int modeValue;
  private int[] valueArray;
  private String pattern;
  private int rangeStart;
  private int rangeEnd;
  private int stepValue;
  private int limitValue;
  private List entryList;

  private String tagName;
  private String tokenValue;
  private List stringList;
  private List intList;

  private int keyCode;
  private int keyIndex;
  private String keyName;

  private int levelValue;

  private Date timestamp;
  /**
   * When true, onTimeSet replies with the phone's local time instead of finishing.
   */
  private boolean useCurrentTime;
  private int counterA;
  private int counterB;

  public DeviceCommand(BluetoothController owner, LEDevice device, String address,
                       String password, String pinCode, int operationType) {
    this.owner = owner;
    this.device = device;
    this.address = address;
    this.password = password;
    this.pinCode = pinCode;
    this.operationType = operationType;
    // Paging starts from 0 with connectState 0.
    this.resetState();
  }

  private void resetState() {
    this.connectAttempts = 0;
    this.connectState = 0;
  }

  public final void setDuration(int duration) {
    this.duration = duration;
  }

  /**
   * Changing this after construction redirects what the next successful onCommandComplete sends.
   */
  public final void setOperationType(int operationType) {
    this.operationType = operationType;
  }

  public final void setSensorValue(int sensorValue) {
    this.sensorValue = sensorValue;
  }

  @Override
  public final void onDataReceived5(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
    if (paramInt1 == 0) {
      this.firstValue = paramInt3;
      this.secondValue = paramInt4;
      this.thirdValue = paramInt5;

      this.resultCode = paramInt2;
    }

    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onDataReceived6(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6) {
    if (paramInt1 == 0) {
      this.firstValue = paramInt3;
      this.secondValue = paramInt4;
      this.thirdValue = paramInt5;

      this.resultCode = paramInt2;
    }

    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onStatusChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onSetupResult(int paramInt1, int paramInt2, int paramInt3, String paramString, int paramInt4) {
    // A paramInt2 of 0 ends the command at once. Otherwise paramInt3 is the page just received and
    // paramInt2 the limit: a limit of 5 with page 2 requests page 3, and page 5 finishes. device
    // is left set so the next page can use it.
    if (paramInt2 == 0) {
      this.owner.finishCommand(this.device);
      return;
    }


    connectAttempts = paramInt3;
    connectState = paramInt2;

    if (connectAttempts >= connectState) {
      //exceed the limit
      this.owner.finishCommand(this.device);

    } else {
      // request the next one while still connected
      BluetoothBoardService service = this.owner.boardService;
      // If the link has dropped, nothing is requested and the command is not finished here.
      if ((service != null) &&
          (BluetoothAdapter.STATE_CONNECTED == service.getConnectionState())) {

        this.owner.requestPage(this.device, this.device.getDeviceId(), this.device.getDeviceKey(), connectAttempts + 1);

      }
    }
  }

  @Override
  public final void onListReceived(int paramInt1, int paramInt2, int paramInt3, List paramList) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onRawResponse(int paramInt1, int paramInt2, String... ParamVarArgs) {
    // The type code is parsed as hex: "02" gives 2 and leaves the command running, while "0A"
    // gives 10 and cancels it. A code that is not valid hex throws NumberFormatException.
    if (this.device != null && 2 != Integer.parseInt(this.device.getTypeCode(), 16)) {
      this.owner.cancelCommand();
      this.device = null;
    }
  }

  @Override
  public final void onTextReceived(int paramInt, String paramString) {
    // Base-class handling runs before the command is finished and device cleared.
    super.onTextReceived(paramInt, paramString);

    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onTimeSet(int paramInt1, String paramString, int paramInt2) {
    // Without useCurrentTime the reply finishes the command, and device is not cleared here.
    if (!this.useCurrentTime) {
      this.owner.finishCommand(this.device);
      return;
    }

    //use current time
    BluetoothBoardService service = this.owner.boardService;
    // Calendar.MONTH is zero-based, so March (2) is sent as 3. When the link is not connected
    // nothing is sent and the command stays open.
    if (service != null && (BluetoothAdapter.STATE_CONNECTED == service.getConnectionState())) {
      Calendar local = Calendar.getInstance();
      service.send(
          FrameCodec.buildDateSetFrame(paramString, this.address, local.get(Calendar.YEAR), local.get(Calendar.MONTH) + 1,
              local.get(Calendar.DAY_OF_MONTH), local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND)));
    }
  }

  @Override
  public final void onStringResult(int paramInt, String paramString1, String paramString2) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onStringIntResult(int paramInt1, String password, String pin, int tamper)
  {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void setDevice(LEDevice device) {
    this.device = device;
  }

  /**
   * The password is read by cases 2, 3, 5, 7 and 37.
   */
  public final void setPassword(String password) {
    this.password = password;
  }

  @Override
  public final void onConnected(int paramInt1, int paramInt2) {
    // Records the owner's latest activity and runs its pending task once the link is up. It then
    // drops any queued message 25 from the owner's handler so it is not delivered.
    this.owner.lastActionTime = System.currentTimeMillis();
    this.owner.runPending(this.owner.pendingTask);

    connectedFlag = 1;
    this.owner.handler.removeMessages(25);
  }

  @Override
  public final void onGroupResult(int paramInt1, int paramInt2, int paramInt3, List paramList) {
    super.onGroupResult(paramInt1, paramInt2, paramInt3, paramList);

    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  public final void setRemark(String remark) {
    this.remark = remark;
  }

  @Override
  public final void onCommandComplete(int paramInt1, int paramInt2) {
    // Requests are sent only for paramInt1 0 with paramInt2 1, and each case reads fields that
    // must be set beforehand. Returning or breaking has the same effect, because nothing follows
    // the switch.
    if ((paramInt1 == 0) && (paramInt2 == 1)) {
      switch (this.operationType) {

        case 1:
          this.owner.sendBasicRequest(this.device, this.device.getDeviceId(), this.address);
          break;

        case 2:
          this.owner.changePassword(this.device, this.device.getDeviceId(), this.address, this.password, this.passwordValue);
          break;

        case 3:
          this.owner.sendPin(this.device, this.password, this.pinCode);
          break;

        case 4:
          this.owner.bindAddress(this.device, this.address);
          break;
        case 5:
          this.owner.configureDevice(this.device, device.getDeviceId(), address, timeout, password, remark, retryCount, interval, duration);
          break;
        case 6:
          // Reuses the page stored by onSetupResult, which is 0 after construction.
          this.owner.requestPage(this.device, device.getDeviceId(), device.getDeviceKey(), connectAttempts);
          break;
        case 7:
          this.owner.sendTypedPassword(this.device, this.device.getDeviceId(), this.address, typeValue, password);
          return;
        case 8:
          this.owner.setName(this.device, this.device.getDeviceId(), this.address, nameValue);
          return;
        case 9:
          this.owner.setKey(this.device, this.device.getDeviceId(), this.address, keyValue);
          return;
        case 10:
          this.owner.sendSubCommand(this.device, this.pinCode, subValue);
          return;
        case 11:
          // A non-negative fourthValue, including the default 0, sends all four values through
          // refreshValues. A negative one sends three through sendValues.
          if (fourthValue >= 0) {
            this.owner.refreshValues(this.device.getDeviceId(), this.address, resultCode, firstValue, secondValue, thirdValue, fourthValue);
          } else {
            this.owner.sendValues(this.device, this.device.getDeviceId(), this.address, resultCode, firstValue, secondValue, thirdValue);
          }
          return;

        case 12:
          this.owner.queryInfo(this.device, this.device.getDeviceId(), this.address);
          return;
        case 14:
          this.owner.resetDevice(this.device);
          return;
        case 15:
          this.owner.setLimits(this.device, this.device.getDeviceId(), this.address, minValue, maxValue);
          return;
        case 16:
          this.owner.setSensor(this.device, this.device.getDeviceId(), this.address, sensorValue);
          return;
        case 17:
          this.owner.setValueList(this.device, this.device.getDeviceId(), this.address, index, valueList, flagList);
          return;
        case 19:
          this.owner.setLabel(this.device, this.device.getDeviceId(), this.address, index, label);
          return;
        case 20:
          this.owner.readLabels(this.device, this.device.getDeviceId(), this.address);
          return;
        case 21:
          this.owner.setRangeSettings(this.device, this.device.getDeviceId(), this.address, rangeStart, rangeEnd, stepValue, limitValue);
          return;

        case 22:
          this.owner.setTag(this.device, this.device.getDeviceId(), this.address, tagName);
          return;

        case 23:
          this.owner.querySettings(this.device, this.device.getDeviceId(), this.address);
          return;
        case 24:
          this.owner.readStatus(this.device, this.device.getDeviceId(), this.address);
          return;

        case 25:
          // dateValue must be set before dispatch. MONTH is zero-based, hence the +1.
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(this.dateValue);
          this.owner.setDateTime(this.device, this.device.getDeviceId(), this.address, calendar.get(Calendar.YEAR),
              calendar.get(Calendar.MONTH) + 1,
              calendar.get(Calendar.DAY_OF_MONTH),
              calendar.get(Calendar.HOUR_OF_DAY),
              calendar.get(Calendar.MINUTE),
              calendar.get(Calendar.SECOND));
          return;
        case 32:
          // valueArray needs at least four elements, or an ArrayIndexOutOfBoundsException is
          // thrown.
          owner.setModePattern(device, device.getDeviceId(), address, modeValue, valueArray[0], valueArray[1], valueArray[2], valueArray[3], pattern);
          return;

        case 33:
          owner.queryMode(device, device.getDeviceId(), address);
          return;
        case 34:
          owner.setToken(device, device.getDeviceId(), address, tokenValue);
          return;
        case 35:
          // From this case on, the controller calls take no device argument.
          this.owner.setKeyEntry(this.device.getDeviceId(), this.address, this.keyCode, this.keyIndex, this.keyName);
          return;
        case 36:
          this.owner.queryKeys(this.device.getDeviceId(), this.address);
          return;

        case 37:
          this.owner.configureWithTime(this.device.getDeviceId(), this.address, timeout, password, this.remark, this.timestamp);
          return;

        case 38:
          this.owner.setLevel(this.device.getDeviceId(), this.address, levelValue);
          return;

        case 39:
          this.owner.setEntries(this.device.getDeviceId(), this.address, this.entryList);
          return;

        case 40:
          this.owner.setCounters(device.getDeviceId(), address, counterA, counterB);
          break;

        case 41:
          // Only element 0 is sent; it must be an Integer, and an empty list throws
          // IndexOutOfBoundsException.
          this.owner.setIntValue(device.getDeviceId(), address, (Integer) intList.get(0));
          break;

        case 42:
          this.owner.setCounter(device.getDeviceId(), address, counterA);
          break;

        case 43:
          this.owner.queryCounters(this.device.getDeviceId(), this.address);
          break;

        case 44:
          // Only element 0 is sent; it must be a String, and an empty list throws
          // IndexOutOfBoundsException.
          this.owner.setStringValue(this.device.getDeviceId(), this.address, (String) this.stringList.get(0));
          break;
      }
    }
  }


  /**
   * address is passed to most of the dispatched requests and to the date frame in onTimeSet.
   */
  public final void setAddress(String address) {
    this.address = address;
  }

  @Override
  public final void onErrorCode(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onInfoSet(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onPairResult(int paramInt1, int paramInt2) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onBusy(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onTimeoutCode(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onAuthFailed(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onDisconnected(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onNotReady(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onWriteFailed(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onReadFailed(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onInvalidResponse(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onCrcError(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onBindFailed(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onUnbindFailed(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onSyncFailed(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onLimitReached(int paramInt) {
    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onNoDevice(int paramInt) {
    // super runs first, as in onTextReceived.
    super.onNoDevice(paramInt);

    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  @Override
  public final void onUnsupported(int paramInt) {
    // The base handling again runs before the command is finished.
    super.onUnsupported(paramInt);

    if (this.device != null) {
      this.owner.finishCommand(this.device);
      this.device = null;
    }
  }

  /**
   * Timeout, retry count and interval go to configureDevice in case 5, and timeout also goes to
   * case 37.
   */
  public final void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public final void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public final void setInterval(int interval) {
    this.interval = interval;
  }

  /**
   * Case 25 reads this through Calendar.setTime.
   */
  public final void setDateValue(Date dateValue) {
    this.dateValue = dateValue;
  }

  /**
   * The array is kept by reference, and case 32 reads indexes 0 to 3.
   */
  public final void setValueArray(int[] valueArray) {
    this.valueArray = valueArray;
  }

  /**
   * Case 41 reads only element 0, as an Integer.
   */
  public final void setIntList(List intList) {
    this.intList = intList;
  }

  /**
   * Case 44 reads only element 0, as a String.
   */
  public final void setStringList(List stringList) {
    this.stringList = stringList;
  }
}
