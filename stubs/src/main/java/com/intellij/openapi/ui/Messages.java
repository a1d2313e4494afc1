// Stand-in for the IDE platform: message dialogs. The headless host prints each message to standard output and
// answers with the system property "messages.answer" (yes/ok by default; "no" or "cancel" to decline); input
// dialogs give their initial value, or what the host's user types (setHostInput).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.Pair;

import javax.swing.Icon;
import java.awt.Component;

public class Messages {
  public static final int YES = 0;
  public static final int OK = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  public static Icon getQuestionIcon() {
    return IconLoader.getIcon("/general/questionDialog.svg", Messages.class);
  }

  public static Icon getWarningIcon() {
    return IconLoader.getIcon("/general/warningDialog.svg", Messages.class);
  }

  private static void print(String kind, String title, String message) {
    System.out.println("[" + kind + "] " + (title == null ? "" : title + ": ") + (message == null ? "" : message));
  }

  /** The configured answer: YES/OK unless messages.answer says no or cancel. */
  private static int answer(int declined) {
    String answer = System.getProperty("messages.answer", "yes").trim().toLowerCase(java.util.Locale.ROOT);
    return answer.equals("no") || answer.equals("cancel") ? declined : YES;
  }

  public static void showErrorDialog(String message, String title) {
    print("error", title, message);
  }

  public static void showErrorDialog(Project project, String message, String title) {
    print("error", title, message);
  }

  public static void showErrorDialog(Component component, String message, String title) {
    print("error", title, message);
  }

  public static void showErrorDialog(Component component, String message) {
    print("error", null, message);
  }

  public static void showWarningDialog(String message, String title) {
    print("warning", title, message);
  }

  public static void showWarningDialog(Project project, String message, String title) {
    print("warning", title, message);
  }

  public static void showWarningDialog(Component component, String message, String title) {
    print("warning", title, message);
  }

  public static void showInfoMessage(String message, String title) {
    print("info", title, message);
  }

  public static void showInfoMessage(Project project, String message, String title) {
    print("info", title, message);
  }

  public static void showMessageDialog(String message, String title, Icon icon) {
    print("message", title, message);
  }

  public static void showMessageDialog(Project project, String message, String title, Icon icon) {
    print("message", title, message);
  }

  public static int showOkCancelDialog(String message, String title, Icon icon) {
    print("ok/cancel", title, message);
    return answer(CANCEL);
  }

  public static int showOkCancelDialog(Project project, String message, String title, Icon icon) {
    return showOkCancelDialog(message, title, icon);
  }

  /**
   * The button texts are ignored here; on the platform they label the dialog's buttons.
   */
  public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Icon icon) {
    return showOkCancelDialog(message, title, icon);
  }

  public static int showOkCancelDialog(Project project, String message, String title, String okText, String cancelText, Icon icon) {
    return showOkCancelDialog(message, title, icon);
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    print("yes/no", title, message);
    return answer(NO);
  }

  public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
    return showYesNoDialog(message, title, icon);
  }

  public static int showYesNoDialog(String message, String title, String yesText, String noText, Icon icon) {
    return showYesNoDialog(message, title, icon);
  }

  public static int showYesNoDialog(Project project, String message, String title, String yesText, String noText, Icon icon) {
    return showYesNoDialog(message, title, icon);
  }

  public static int showYesNoCancelDialog(String message, String title, Icon icon) {
    print("yes/no/cancel", title, message);
    return answer(CANCEL);
  }

  public static int showYesNoCancelDialog(Project project, String message, String title, Icon icon) {
    return showYesNoCancelDialog(message, title, icon);
  }

  /** The index of the chosen option: the default one unless messages.answer declines (then the last). */
  public static int showDialog(Project project, String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
    print("choice", title, message + " " + java.util.Arrays.toString(options));
    // This never returns -1 here, unlike the platform, where closing the dialog without a choice
    // gives -1.
    return answer(-1) == YES ? defaultOptionIndex : options.length - 1;
  }

  public static int showDialog(String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
    return showDialog((Project)null, message, title, options, defaultOptionIndex, icon);
  }

  private static java.util.function.BiFunction<String, String, String> ourHostInput;

  /** The host's user of input dialogs: given the title and the message, types the answer (null cancels); null: none. */
  public static void setHostInput(java.util.function.BiFunction<String, String, String> user) {
    ourHostInput = user;
  }

  private static String input(String message, String title, String initialValue, InputValidator validator) {
    print("input", title, message);
    if (ourHostInput != null) {
      String typed = ourHostInput.apply(title, message);
      if (typed != null && validator != null && !validator.checkInput(typed)) {
        // the dialog's OK stays disabled, its error text shown; the user gives up
        if (validator instanceof InputValidatorEx) print("invalid", title, ((InputValidatorEx)validator).getErrorText(typed));
        return null;
      }
      return typed;
    }
    if (answer(CANCEL) != YES) return null;
    // With no host input, an initial value that fails the validator yields null as if cancelled,
    // while the platform keeps the dialog open with OK disabled.
    if (validator != null && initialValue != null && !validator.checkInput(initialValue)) return null;
    return initialValue;
  }

  public static String showInputDialog(String message, String title, Icon icon) {
    return input(message, title, null, null);
  }

  public static String showInputDialog(String message, String title, Icon icon, String initialValue, InputValidator validator) {
    return input(message, title, initialValue, validator);
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon) {
    return input(message, title, null, null);
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue, InputValidator validator) {
    return input(message, title, initialValue, validator);
  }

  public static String showInputDialog(Component parent, String message, String title, Icon icon, String initialValue, InputValidator validator) {
    return input(message, title, initialValue, validator);
  }

  public static Pair<String, Boolean> showInputDialogWithCheckBox(String message, String title, String checkboxText, boolean checked,
                                                                   boolean checkboxEnabled, Icon icon, String initialValue,
                                                                   InputValidator validator) {
    // The checkbox state comes back as passed in; on the platform it is whatever the user left it
    // at, and checkboxText and checkboxEnabled label and lock it.
    return Pair.create(input(message, title, initialValue, validator), checked);
  }
}
