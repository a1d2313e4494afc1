// Stand-in for the IDE platform: makes error-report attachments.
package com.intellij.openapi.diagnostic;

public final class AttachmentFactory {
  private AttachmentFactory() {
  }

  public static Attachment createContext(Object start, Object... more) {
    StringBuilder text = new StringBuilder(String.valueOf(start));
    for (Object o : more) text.append('\n').append(o);
    return new Attachment("current-context.txt", text.toString());
  }
}
