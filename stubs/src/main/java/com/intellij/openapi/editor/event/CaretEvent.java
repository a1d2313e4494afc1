// Stand-in for the IDE platform: a caret moved.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.LogicalPosition;

import java.util.EventObject;

/**
 * Its source is the caret, not the caret's editor as on the platform.
 */
public class CaretEvent extends EventObject {
  private final Caret myCaret;
  private final LogicalPosition myOldPosition;
  private final LogicalPosition myNewPosition;

  public CaretEvent(Caret caret, LogicalPosition oldPosition, LogicalPosition newPosition) {
    super(caret);
    myCaret = caret;
    myOldPosition = oldPosition;
    myNewPosition = newPosition;
  }

  public Caret getCaret() {
    return myCaret;
  }

  public LogicalPosition getOldPosition() {
    return myOldPosition;
  }

  public LogicalPosition getNewPosition() {
    return myNewPosition;
  }
}
