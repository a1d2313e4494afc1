// Stand-in for the C-family engine: one diagnostic message reported by Clang: its category (3 note, 4 error, 5 warning,
// 6 remark), text, file, warning group and suppression group, position and source ranges.
package com.jetbrains.cidr.lang.daemon.clang;

import com.jetbrains.cidr.execution.build.MessageConsumer;

/**
 * Keeps each constructor argument as given, and each getter returns its field unchanged; the
 * one-argument constructor sets category 0, which is none of the listed categories, and sets every
 * other field to null.
 */
public class OCClangMessage {
  private final String text;
  private final int category;
  private final String file;
  private final String messageGroup;
  private final String suppressionGroup;
  private final MessageConsumer.Position position;
  private final MessageConsumer.Range range1;
  private final MessageConsumer.Range range2;
  private final String directory;

  public OCClangMessage(String text) {
    this(0, text, null, null, null, null, null, null, null);
  }

  public OCClangMessage(int category, String text, String file, String messageGroup, String suppressionGroup,
                        MessageConsumer.Position position, MessageConsumer.Range range1, MessageConsumer.Range range2, String directory) {
    this.text = text;
    this.category = category;
    this.file = file;
    this.messageGroup = messageGroup;
    this.suppressionGroup = suppressionGroup;
    this.position = position;
    this.range1 = range1;
    this.range2 = range2;
    this.directory = directory;
  }

  public String getText() { return text; }
  /** The text as shown. */
  public String getDisplayableMessage() { return text; }
  public int getCategory() { return category; }
  public String getFile() { return file; }
  public String getMessageGroup() { return messageGroup; }
  public String getSuppressionGroup() { return suppressionGroup; }
  public MessageConsumer.Position getPosition() { return position; }
  public MessageConsumer.Range getRange1() { return range1; }
  public MessageConsumer.Range getRange2() { return range2; }
  public String getDirectory() { return directory; }
  @Override public String toString() { return text; }
}
