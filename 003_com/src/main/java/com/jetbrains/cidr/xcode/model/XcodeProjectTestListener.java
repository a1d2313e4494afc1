package com.jetbrains.cidr.xcode.model;

import com.intellij.notification.Notification;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** What tests hear of the Xcode model: notifications shown and expired, and reloads about to happen (unit-test mode). */
public interface XcodeProjectTestListener {
  Topic<XcodeProjectTestListener> TOPIC = Topic.create("Xcode project test events", XcodeProjectTestListener.class);

  default void notificationShown(@NotNull Notification notification) {
  }

  default void notificationExpired(@NotNull Notification notification) {
  }

  default void missingFilesWillReload() {
  }

  default void projectWillReload(@NotNull List<VirtualFile> projectFiles) {
  }
}
