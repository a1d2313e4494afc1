/*
 * Binds this class's native methods to the libObjCHelper library through JNA direct mapping when
 * the class loads; the Callback interfaces let Java code be passed to the create_block functions,
 * which return native pointers.
 */
package com.jetbrains.swift.libraries;

import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import org.jetbrains.annotations.Nullable;

public class ObjCHelper {
  public interface MyCallback extends Callback {
    void invoke(Pointer result);
  }

  public interface MyCallback2 extends Callback {
    void invoke(Pointer result, @Nullable Pointer error);
  }

  public static native Pointer create_block(MyCallback callback);
  public static native Pointer create_block2(MyCallback2 callback);


  public static native int connect_socket(String path);

  public static native Pointer get_main_queue();

  static {
    Native.register(ObjCHelper.class, SwiftPathManager.getInstance().getLibPath("libObjCHelper"));
  }
}
