// Stand-in for the IDE platform: the kind of a balloon message.
package com.intellij.openapi.ui;

/**
 * Three fixed message kinds, each named by toString and mapped to the notification type of the
 * same severity, with INFO becoming INFORMATION.
 */
public final class MessageType {
  public static final MessageType ERROR = new MessageType("ERROR");
  public static final MessageType WARNING = new MessageType("WARNING");
  public static final MessageType INFO = new MessageType("INFO");

  private final String myName;

  private MessageType(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }

  public com.intellij.notification.NotificationType toNotificationType() {
    return this == ERROR ? com.intellij.notification.NotificationType.ERROR
                         : this == WARNING ? com.intellij.notification.NotificationType.WARNING : com.intellij.notification.NotificationType.INFORMATION;
  }
}
