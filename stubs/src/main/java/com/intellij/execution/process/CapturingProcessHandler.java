// Stand-in for the IDE platform: runs a process to its end and collects what it prints (listeners hear the output
// as it comes).
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class CapturingProcessHandler extends ProcessHandler {
  private final Process myProcess;
  private final String myCommandLine;
  private final Charset myCharset;
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    this(commandLine.createProcess(), StandardCharsets.UTF_8, commandLine.getCommandLineString());
  }

  public CapturingProcessHandler(Process process, Charset charset, String commandLine) {
    myProcess = process;
    myCharset = charset == null ? StandardCharsets.UTF_8 : charset;
    myCommandLine = commandLine;
  }

  public CapturingProcessHandler(Process process) {
    this(process, StandardCharsets.UTF_8, null);
  }

  public Process getProcess() {
    return myProcess;
  }

  public String getCommandLine() {
    return myCommandLine;
  }

  public Charset getCharset() {
    return myCharset;
  }

  /**
   * Ignored here; the platform's handler uses it to decide whether destroying also kills child
   * processes.
   */
  public void setShouldDestroyProcessRecursively(boolean destroyRecursively) {
  }

  /** Text of standard output or error: collected unless a subclass says otherwise, and handed to the listeners. */
  protected void onText(String text, Key<?> outputType) {
    if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(text);
    else if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(text);
    notifyTextAvailable(text, outputType);
  }

  private Thread reader(InputStream stream, Key<?> outputType) {
    Thread thread = new Thread(() -> {
      try (Reader reader = new InputStreamReader(stream, myCharset)) {
        char[] buffer = new char[8192];
        int n;
        while ((n = reader.read(buffer)) > 0) onText(new String(buffer, 0, n), outputType);
      }
      catch (IOException ignored) {
      }
    }, "output of " + myCommandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  public ProcessOutput runProcess() {
    return runProcess(-1, true);
  }

  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    return runProcess(timeoutInMilliseconds, true);
  }

  /** Waits for the end (at most the timeout, when positive); a process still running then is killed if asked. */
  public ProcessOutput runProcess(int timeoutInMilliseconds, boolean destroyOnTimeout) {
    return run(timeoutInMilliseconds, destroyOnTimeout, null);
  }

  public ProcessOutput runProcessWithProgressIndicator(ProgressIndicator indicator) {
    return run(-1, true, indicator);
  }

  public ProcessOutput runProcessWithProgressIndicator(ProgressIndicator indicator, int timeoutInMilliseconds) {
    return run(timeoutInMilliseconds, true, indicator);
  }

  public ProcessOutput runProcessWithProgressIndicator(ProgressIndicator indicator, int timeoutInMilliseconds, boolean destroyOnTimeout) {
    return run(timeoutInMilliseconds, destroyOnTimeout, indicator);
  }

  private ProcessOutput run(int timeoutInMilliseconds, boolean destroyOnTimeout, ProgressIndicator indicator) {
    startNotify();
    Thread out = reader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    long deadline = timeoutInMilliseconds > 0 ? System.currentTimeMillis() + timeoutInMilliseconds : Long.MAX_VALUE;
    try {
      while (true) {
        if (myProcess.waitFor(50, TimeUnit.MILLISECONDS)) break;
        if (indicator != null && indicator.isCanceled()) {
          myOutput.setCancelled();
          myProcess.destroy();
          break;
        }
        if (System.currentTimeMillis() >= deadline) {
          myOutput.setTimeout();
          if (destroyOnTimeout) myProcess.destroy();
          break;
        }
      }
      // Waits at most a second for each reader here, so late output can be missing; the platform's
      // waits until both streams are read.
      out.join(1000);
      err.join(1000);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      myOutput.setCancelled();
      myProcess.destroy();
    }
    // After a timeout or cancel no termination is reported here; the platform's handler reports it
    // once the killed process ends.
    if (!myProcess.isAlive() && !myOutput.isTimeout() && !myOutput.isCancelled()) {
      myOutput.setExitCode(myProcess.exitValue());
      notifyProcessTerminated(myProcess.exitValue());
    }
    return myOutput;
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.destroy();
    // Reports -1 at once here; the platform's handler reports the real exit code after the process
    // ends.
    notifyProcessTerminated(-1);
  }

  @Override
  protected void detachProcessImpl() {
    notifyProcessDetached();
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }

  @Override
  public OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  /** A handler that keeps the output out of the log. */
  public static class Silent extends CapturingProcessHandler {
    public Silent(GeneralCommandLine commandLine) throws ExecutionException {
      super(commandLine);
    }

    public Silent(Process process, Charset charset, String commandLine) {
      super(process, charset, commandLine);
    }
  }
}
