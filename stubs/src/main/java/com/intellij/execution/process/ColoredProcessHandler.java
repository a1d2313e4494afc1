// Stand-in for the IDE platform: the handler of a started process whose output listeners hear line by line.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;

public class ColoredProcessHandler extends OSProcessHandler {
  private final Map<Key<?>, StringBuilder> myPartialLines = new HashMap<>();

  public ColoredProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  /** Hands on whole lines (with their line end); the rest waits for more text or the end of the process. */
  @Override
  protected synchronized void onText(String text, Key<?> outputType) {
    StringBuilder buffer = myPartialLines.computeIfAbsent(outputType, k -> new StringBuilder());
    buffer.append(text);
    int end;
    while ((end = buffer.indexOf("\n")) >= 0) {
      String line = buffer.substring(0, end + 1);
      buffer.delete(0, end + 1);
      super.onText(line, outputType);
    }
  }

  @Override
  protected void notifyProcessTerminated(int exitCode) {
    synchronized (this) {
      for (Map.Entry<Key<?>, StringBuilder> e : myPartialLines.entrySet()) {
        if (e.getValue().length() > 0) super.onText(e.getValue().toString(), e.getKey());
        e.getValue().setLength(0);
      }
    }
    super.notifyProcessTerminated(exitCode);
  }
}
