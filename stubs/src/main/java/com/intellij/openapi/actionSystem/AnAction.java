// Stand-in for the IDE platform: an action the user can invoke.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private String myText;

  public AnAction() {
  }

  public AnAction(String text) {
    myText = text;
  }

  public AnAction(java.util.function.Supplier<String> dynamicText) {
    myText = dynamicText.get();
  }

  public AnAction(String text, String description, javax.swing.Icon icon) {
    myText = text;
  }

  public AnAction(java.util.function.Supplier<String> dynamicText, String description, javax.swing.Icon icon) {
    myText = dynamicText.get();
  }

  public AnAction(java.util.function.Supplier<String> dynamicText, java.util.function.Supplier<String> dynamicDescription,
                  javax.swing.Icon icon) {
    myText = dynamicText.get();
  }

  public String getTemplateText() {
    return myText;
  }

  public void update(AnActionEvent e) {
  }

  /** The thread update runs on; background unless an action says otherwise. */
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  private final Presentation myTemplatePresentation = new Presentation();

  public final Presentation getTemplatePresentation() {
    if (myTemplatePresentation.getText() == null) myTemplatePresentation.setText(myText);
    return myTemplatePresentation;
  }

  public boolean isDumbAware() {
    return this instanceof com.intellij.openapi.project.DumbAware;
  }

  private ShortcutSet myShortcutSet = new CustomShortcutSet(new Shortcut[0]);

  /** The shortcuts that invoke the action inside the component (kept; the host dispatches no keys). */
  public void registerCustomShortcutSet(ShortcutSet shortcutSet, javax.swing.JComponent component) {
    myShortcutSet = shortcutSet;
  }

  public ShortcutSet getShortcutSet() {
    return myShortcutSet;
  }

  public abstract void actionPerformed(AnActionEvent e);

  /** The project the event happened in. */
  public static com.intellij.openapi.project.Project getEventProject(AnActionEvent e) {
    return e == null ? null : e.getData(CommonDataKeys.PROJECT);
  }
}
