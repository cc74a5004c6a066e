/*
 * Routes process lifecycle events to the MyApplication observer registered in loadAppOpenAd; only
 * ON_START leads to a call.
 */
package com.belrano.computerkeybord;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Forwards the ON_START lifecycle event to {@link MyApplication#onMoveToForeground()}.
 */
public class MyApplication_LifecycleAdapter implements GeneratedAdapter {
  final MyApplication mReceiver;

  MyApplication_LifecycleAdapter(MyApplication receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // ON_ANY passes are ignored because no method listens for every event.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With a logger, the call runs only if approveCall allows it.
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
      }
      return;
    }
  }
}
