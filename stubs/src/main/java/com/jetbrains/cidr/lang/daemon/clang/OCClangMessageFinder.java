// Stand-in for the C-family engine: finds the Clang diagnostic of a message text among Clang's diagnostics, and tells
// which the engine's own inspections report instead. Clang's diagnostics table is not here: a message is its own
// diagnostic, and none is reported by the engine's inspections.
package com.jetbrains.cidr.lang.daemon.clang;

public class OCClangMessageFinder {
  private static final OCClangMessageFinder INSTANCE = new OCClangMessageFinder();

  public static OCClangMessageFinder getInstance() {
    return INSTANCE;
  }

  public OCClangMessageDescriptor findMessageDescriptor(String message) {
    return message == null ? null : new OCClangMessageDescriptor(message);
  }

  /** Whether the engine's own inspections report the diagnostic (then Clang's message is not shown). */
  public boolean isMessageIDSupported(String id) {
    return false;
  }
}
