/*
 * Handles input typed into the Ruby debugger console by evaluating it in the current stack frame
 * of a RubyDebugProcess. runExecuteAction asks the evaluator whether the typed text is a complete
 * expression. Incomplete input gets a new line and a prompt from the debugger; complete input goes
 * on to the base handler. execute() wraps text in an inspect call, evaluates it, and prints "=>
 * result". Debugger calls run on a pooled thread, and their results return to the UI through
 * invokeLater. The prompt shows ".." while work is pending and otherwise is promptIndent followed
 * by the prompt text.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.console.BaseConsoleExecuteActionHandler;
import com.intellij.execution.console.ConsoleHistoryController;
import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.DocumentUtil;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XStackFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebuggerEvaluator;
import org.rubyforge.debugcommons.model.ExpressionInfo;

public class RubyConsoleExecuteActionHandler extends BaseConsoleExecuteActionHandler {
  /**
   * A balloon group tied to the Debug tool window, used by printWindowInfo together with the
   * status bar.
   */
  private static final NotificationGroup notificationGroup = NotificationGroup.toolWindowGroup("Debugger console", ToolWindowId.DEBUG, false);

  private static final String prompt = ">";
  private static final String incompletePrompt = "*";
  private static final String continuationPrompt = "..";

  /**
   * Used only to decide whether to show the one-time history hint, and skipped while it is null.
   */
  @Nullable ConsoleHistoryController historyController = null;
  @Nullable private ProcessHandler processHandler = null;
  @NotNull private RubyDebugProcess debugProcess;
  @NotNull private Project project;
  /**
   * Set to true once the history hint has been claimed, so the hint appears at most once per
   * handler.
   */
  private boolean hintShown = false;
  /**
   * Added in front of every prompt except ".." as a number. With the default 0, ">" is shown as
   * "0>"; an indent of 2 gives "2>".
   */
  int promptIndent = 0;
  @NotNull private final RubyLanguageConsoleView console;

  public RubyConsoleExecuteActionHandler(@NotNull final RubyLanguageConsoleView console, @NotNull final RubyDebugProcess process) {
    super(true);
    this.console = console;
    this.debugProcess = process;
    this.project = console.getProject();
    // promptIndent is already 0 here, so the first prompt shows "0>".
    setPrompt(prompt);
  }

  public void setHistoryController(@Nullable final ConsoleHistoryController historyController) {
    this.historyController = historyController;
  }

  public void setProcessHandler(@Nullable final ProcessHandler processHandler) {
    this.processHandler = processHandler;
  }

  /**
   * A handler that was never set counts as terminated.
   */
  public boolean isProcessTerminated() {
    return processHandler == null || processHandler.isProcessTerminated();
  }

  @Override
  public void execute(@NotNull final String text, @NotNull LanguageConsoleView consoleView) {
    // Shows ".." until showResult puts the normal prompt back.
    setContinuationPrompt();

    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      public void run() {
        // Without a current frame nothing is evaluated. showResult(null) only restores the prompt.
        final XStackFrame stackFrame = debugProcess.getSession().getCurrentStackFrame();
        if (stackFrame == null) {
          showResult(null);
          return;
        }
        String result = RubyDebuggerEvaluator.evaluateExpression(stackFrame, getInspectionText(text));
        showResult(result);
      }
    });
  }

  private void showResult(@Nullable final String result) {
    // Runs on the UI thread, because execute() calls this from a pooled thread.
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        recoverConsole(prompt);
        if (result != null) printResult(result);
        // claimHintShown() comes last, so the flag is used up only when a controller exists and
        // has history. If the shortcut check below then fails, the hint is still marked as shown
        // and is never tried again.
        if (historyController != null && historyController.getModel().hasHistory(true) && claimHintShown()) {
          Shortcut[] prevShortcuts = historyController.getHistoryPrev().getShortcutSet().getShortcuts();
          Shortcut[] nextShortcuts = historyController.getHistoryNext().getShortcutSet().getShortcuts();
          if (prevShortcuts.length > 0 && nextShortcuts.length > 0) {
            final String prev = KeymapUtil.getShortcutText(prevShortcuts[0]);
            final String next = KeymapUtil.getShortcutText(nextShortcuts[0]);
            printWindowInfo(RBundle.message("debugger.console.history.traverse.hint", prev, next), NotificationType.INFORMATION);
          }
        }
      }
    });
  }

  final boolean claimHintShown() {
    if (!hintShown) {
      hintShown = true;
      return true;
    } else {
      return false;
    }
  }

  final void printResult(final String result) {
    console.print("=> " + result + '\n', ConsoleViewContentType.NORMAL_OUTPUT);
  }
  @Override
  protected void runExecuteAction(@NotNull final LanguageConsoleImpl console, @Nullable final LanguageConsoleView consoleView) {
    setContinuationPrompt();

    final String text = console.getEditorDocument().getText();
    // Blank or whitespace-only input is not sent to the debugger. It just restores the prompt.
    if (StringUtil.isEmptyOrSpaces(text)) {
      recoverConsole(prompt);
      return;
    }

    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      public void run() {
        if (debugProcess.getSession().getCurrentStackFrame() == null) {
          printWindowInfo(RBundle.message("debugger.console.no.stack.frame.available"), NotificationType.WARNING);
          recoverConsole(prompt);
          return;
        }
        final XDebuggerEvaluator evaluator = debugProcess.getEvaluator();
        if (evaluator == null) {
          recoverConsole(prompt);
          return;
        }
        // Assumes the process's evaluator is a RubyDebuggerEvaluator. The returned info tells
        // whether the text is complete and how far to indent it.
        final ExpressionInfo info = ((RubyDebuggerEvaluator)evaluator).getExpressionInfo(text);
        processCalculatedExpressionInfo(info, console, consoleView);
      }
    });
  }

  private void processCalculatedExpressionInfo(@Nullable final ExpressionInfo info,
                                               @NotNull final LanguageConsoleImpl console,
                                               @Nullable final LanguageConsoleView consoleView) {

    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        // A null info is treated as complete input.
        if (info != null && info.isIncomplete()) {
          promptIndent = info.getIndent();
          // A prompt type given by the debugger takes precedence over the "*" prompt.
          if (info.getPromptType() != null) {
            recoverConsole(info.getPromptType());
          } else {
            recoverConsole(incompletePrompt);
          }
          addNewline(console);
        }
        else {
          promptIndent = 0;
          recoverConsole(prompt);
          // Qualified super is needed to reach the base class method from inside the anonymous
          // Runnable. The base handler then processes the complete input.
          RubyConsoleExecuteActionHandler.super.runExecuteAction(console, consoleView);
        }
      }
    });
  }

  private void setContinuationPrompt() {
    setPrompt(continuationPrompt);
  }

  final void recoverConsole(@NotNull final String prompt) {
    setPrompt(prompt);
  }

  private void setPrompt(@NotNull final String prompt) {
    // The ".." prompt is shown as is, without the indent prefix.
    if (continuationPrompt.equals(prompt)) {
      getConsole().setPrompt(continuationPrompt);
    } else {
      getConsole().setPrompt(promptIndent + prompt);
    }
  }

  final void printWindowInfo(@NotNull final String text, @NotNull NotificationType notificationType) {
    WindowManager.getInstance().getIdeFrame(getConsole().getProject()).getStatusBar().setInfo(text);
    notificationGroup.createNotification(text, notificationType).notify(project);
  }

  private RubyLanguageConsole getConsole() {
    return (RubyLanguageConsole)console.getConsole();
  }

  @NotNull
  private static String getInspectionText(final String text) {
    // For example, "1 + 2" becomes "(1 + 2).inspect", so the printed result is the inspect form of
    // the value.
    return "(" + text + ").inspect";
  }

  /**
   * Continues multi-line input: it inserts a line break at the caret, moves the caret past it and
   * re-indents that line. This runs as a write action that leaves no separate undo step.
   */
  private static void addNewline(@NotNull final LanguageConsoleImpl console) {
    DocumentUtil.writeInRunUndoTransparentAction(new Runnable() {
      @Override
      public void run() {
        final Document document = console.getEditorDocument();
        final Caret caret = console.getConsoleEditor().getCaretModel().getCurrentCaret();
        document.insertString(caret.getOffset(), "\n");
        console.getConsoleEditor().getCaretModel().moveToOffset(caret.getOffset() + 1);
        // The caret has already moved by this point, so the indent is fixed on the new line.
        CodeStyleManager.getInstance(console.getProject()).adjustLineIndent(document, caret.getOffset());
      }
    });
  }
}
