/*
 * A process handler for a Ruby console process. It passes ANSI-decoded output chunks to a
 * RubyConsoleTextProcessor instead of using the usual coloredTextAvailable path, and it keeps the
 * console that output goes to. It also remembers the debug session controller among its listeners
 * so that notifyDebugSession can forward text to it directly.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleProcessHandlerEx;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandler;

public class RubyConsoleProcessHandler extends RubyProcessHandler implements RubyConsoleProcessHandlerEx, AnsiEscapeDecoder.ColoredChunksAcceptor {
  /**
   * The processor is built during field initialization with this handler, before the constructor
   * body runs.
   */
  @NotNull private final RubyConsoleTextProcessor textProcessor = new RubyConsoleTextProcessor(this);
  private RubyLanguageConsole console;
  @Nullable private ProcessListener debugListener;

  public RubyConsoleProcessHandler(Process process, String applicationName) {
    super(process, applicationName, getOutputEncoding(), "RubyRunner");
  }

  @Override
  @Nullable
  public final RubyLanguageConsole getConsole() {
    return console;
  }

  public void setConsole(@NotNull final RubyLanguageConsole console) {
    this.console = console;
  }

  @Override
  protected final boolean shouldKillProcessSoftly() {
    // Returning false skips the soft termination attempt when the process is stopped.
    return false;
  }

  public void coloredChunksAvailable(@NotNull List<Pair<String, Key>> textChunks) {
    textProcessor.textAvailable(textChunks);
  }

  /**
   * do not call this method since we fully delegate to {@link AnsiEscapeDecoder.ColoredChunksAcceptor} and {@link RubyConsoleTextProcessor}
   */
  @Override
  public final void coloredTextAvailable(String text, Key outputType) {
    throw new IllegalStateException("this methods isn't supposed to be called");
  }

  public void notifyDebugSession(String text, Key type) {
    if (debugListener != null) {
      // The event carries this handler as its source.
      debugListener.onTextAvailable(new ProcessEvent(this, text), type);
    }
  }

  public void addProcessListener(ProcessListener listener) {
    super.addProcessListener(listener);
    // Every listener is registered normally, and only a DebugSessionController is also stored. A
    // later controller replaces an earlier one.
    if (listener instanceof RubyDebugProcess.DebugSessionController) {
      debugListener = listener;
    }
  }
}
