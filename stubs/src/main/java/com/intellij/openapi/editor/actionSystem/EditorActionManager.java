// Stand-in for the IDE platform: the handlers of the editor actions by action id.
package com.intellij.openapi.editor.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorActionManager {
  private static final EditorActionManager INSTANCE = new EditorActionManager();
  private final Map<String, EditorActionHandler> handlers = new ConcurrentHashMap<>();

  public static EditorActionManager getInstance() {
    return INSTANCE;
  }

  /** The handler of the action; the Enter action's is the host's (Enter as its typing command types it). */
  public EditorActionHandler getActionHandler(String actionId) {
    return handlers.computeIfAbsent(actionId, id -> com.intellij.openapi.actionSystem.IdeActions.ACTION_EDITOR_ENTER.equals(id)
                                                    ? com.intellij.idea.TypingCommands.Typing.INSTANCE.getEnterHandler() : new EditorActionHandler() {});
  }

  public EditorActionHandler setActionHandler(String actionId, EditorActionHandler handler) {
    return handlers.put(actionId, handler);
  }
}
