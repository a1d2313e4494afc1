// Stand-in for the IDE platform: told when the IDE's window becomes active (this host has no window).
package com.intellij.openapi.application;

import com.intellij.openapi.wm.IdeFrame;
import com.intellij.util.messages.Topic;

public interface ApplicationActivationListener {
  Topic<ApplicationActivationListener> TOPIC = Topic.create("Application activation notifications", ApplicationActivationListener.class);

  default void applicationActivated(IdeFrame ideFrame) {
  }
}
