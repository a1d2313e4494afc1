/*
 * Demangles C++ symbol names through a native Objective-C demangler loaded from the shared lookup
 * library. Names without the "_Z" prefix pass through unchanged. Null means the library failed to
 * load or the demangler returned nil.
 */
package com.jetbrains.cidr.execution.symbolication;

import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LookupLibDemangler extends LookupLibUser {
  @Nullable
  public String demangleIfRequired(@NotNull String name) {
    if (!name.startsWith("_Z")) {
      return name;
    }
    if (!loadLibIfRequired()) {
      return null;
    }

    // The pool is drained in finally, so the autoreleased NSString argument and result are freed
    // on every exit path, including early returns.
    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    try {
      final ID demangled = Foundation.invoke("JBLDemangler", "demangle:", Foundation.nsString(name));
      if (ID.NIL.equals(demangled)) {
        return null;
      }

      return Foundation.toStringViaUTF8(demangled);
    }
    finally {
      pool.drain();
    }
  }

}
