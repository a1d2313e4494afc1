// Stand-in for the IDE platform: the platform's own messages (code style page labels and the like). The platform's texts
// are not here: a key comes back as its words ("wrapping.else.on.new.line" as "wrapping else on new line").
package com.intellij.openapi.application;

public final class ApplicationBundle {
  private ApplicationBundle() {
  }

  public static String message(String key, Object... params) {
    return key.replace('.', ' ');
  }
}
