// Stand-in for the native service: the helper library that wraps a Java callback into an Objective-C block. No
// native library here: the "block" is a handle that the sourcekitd stand-in calls back through ObjCHelper.invoke.
package com.jetbrains.cidr;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ObjCHelper {
  private static final AtomicLong ourNextId = new AtomicLong(1);
  private static final Map<Long, MyCallback> ourBlocks = new ConcurrentHashMap<>();

  private ObjCHelper() {
  }

  /** A callback taking one pointer (a sourcekitd response or notification). */
  public interface MyCallback extends Callback {
    void callback(Pointer pointer);
  }

  public static long getNextCallbackID() {
    return ourNextId.getAndIncrement();
  }

  /** A handle standing for a block that calls the callback. */
  public static Pointer create_block(long id, MyCallback callback) {
    ourBlocks.put(id, callback);
    return new Pointer(id);
  }

  public static Pointer create_block(MyCallback callback) {
    return create_block(getNextCallbackID(), callback);
  }

  /** Calls the callback a block handle stands for; false when the handle is unknown. */
  public static boolean invoke(Pointer block, Pointer argument) {
    MyCallback callback = block != null ? ourBlocks.get(Pointer.nativeValue(block)) : null;
    if (callback == null) return false;
    callback.callback(argument);
    return true;
  }

  /** Callbacks the Xcode build service hands to Objective-C blocks. */
  public interface MyIDCallback extends Callback {
    void callback(com.intellij.ui.mac.foundation.ID arg);
  }

  public interface MyIDCallback2 extends Callback {
    void callback(com.intellij.ui.mac.foundation.ID arg1, com.intellij.ui.mac.foundation.ID arg2);
  }

  public interface MyIDCallback3 extends Callback {
    void callback(com.intellij.ui.mac.foundation.ID arg1, com.intellij.ui.mac.foundation.ID arg2, com.intellij.ui.mac.foundation.ID arg3);
  }

  public interface MyBoolCallback extends Callback {
    void callback(boolean value);
  }

  public interface MyLongCallback extends Callback {
    void callback(long value);
  }

  private static final Map<Long, Callback> ourPendingCallbacks = new ConcurrentHashMap<>();

  /** Wraps the callback into a block handle under the id and hands the handle to the action (which passes it on). */
  public static void performWithCallback(long id, Callback callback, kotlin.jvm.functions.Function1<? super Pointer, kotlin.Unit> action) {
    ourPendingCallbacks.put(id, callback);
    action.invoke(new Pointer(id));
  }

  /** The action that hands on the block as an object id (the Xcode build service's replies). */
  public interface IDAction {
    void run(com.intellij.ui.mac.foundation.ID reply);
  }

  /** Like the pointer form, the block handle given as an object id. */
  public static void performWithCallback(long id, Callback callback, IDAction action) {
    ourPendingCallbacks.put(id, callback);
    action.run(new com.intellij.ui.mac.foundation.ID(id));
  }

  /** Withdraws the callback registered under the id; a late call of its block reaches nothing. */
  public static void cancel_callback(long id) {
    ourPendingCallbacks.remove(id);
  }
}
