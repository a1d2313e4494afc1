// Stand-in for the IDE platform: a message of a build (kind, group, title, description).
package com.intellij.build.events.impl;

import com.intellij.build.events.MessageEvent;

public class MessageEventImpl extends AbstractBuildEvent implements MessageEvent {
  private final Kind myKind;

  public MessageEventImpl(Object parentId, Kind kind, String group, String message, String detailedMessage) {
    super(new Object(), parentId, System.currentTimeMillis(), message);
    myKind = kind;
    setDescription(detailedMessage);
  }

  @Override
  public Kind getKind() {
    return myKind;
  }
}
