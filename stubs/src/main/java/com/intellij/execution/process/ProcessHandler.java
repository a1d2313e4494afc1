// Stand-in for the IDE platform: controls one running process and tells its listeners about start, output and end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProcessHandler {
  /** Waits up to the timeout for the process to end; true when it has ended. */
  public boolean waitFor(long timeoutInMilliseconds) {
    long end = System.currentTimeMillis() + timeoutInMilliseconds;
    while (!isProcessTerminated() && System.currentTimeMillis() < end) {
      try {
        Thread.sleep(10);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        break;
      }
    }
    return isProcessTerminated();
  }

  /** Waits for the process to end; true when it has ended. */
  public boolean waitFor() {
    return waitFor(Long.MAX_VALUE / 2);
  }

  public boolean isProcessTerminating() {
    return false;
  }

  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private volatile boolean myStarted;
  private volatile boolean myTerminated;
  private volatile Integer myExitCode;

  public void addProcessListener(ProcessListener listener) {
    myListeners.add(listener);
  }

  public void startNotify() {
    myStarted = true;
    ProcessEvent event = new ProcessEvent(null);
    for (ProcessListener l : myListeners) l.startNotified(event);
  }

  public boolean isStartNotified() {
    return myStarted;
  }

  public void notifyTextAvailable(String text, Key<?> outputType) {
    ProcessEvent event = new ProcessEvent(text);
    for (ProcessListener l : myListeners) l.onTextAvailable(event, outputType);
  }

  protected void notifyProcessTerminated(int exitCode) {
    myExitCode = exitCode;
    myTerminated = true;
    ProcessEvent event = new ProcessEvent(null, exitCode);
    for (ProcessListener l : myListeners) l.processTerminated(event);
  }

  protected void notifyProcessDetached() {
    notifyProcessTerminated(0);
  }

  public void destroyProcess() {
    notifyWillTerminate(true);
    destroyProcessImpl();
  }

  public void detachProcess() {
    notifyWillTerminate(false);
    detachProcessImpl();
  }

  private volatile boolean myWillTerminateNotified;

  /** Tells the listeners once, before the process's end is first asked for. */
  private void notifyWillTerminate(boolean willBeDestroyed) {
    if (myTerminated || myWillTerminateNotified) return;
    myWillTerminateNotified = true;
    ProcessEvent event = new ProcessEvent(null, 0);
    for (ProcessListener l : myListeners) l.processWillTerminate(event, willBeDestroyed);
  }

  public boolean isProcessTerminated() {
    return myTerminated;
  }

  public Integer getExitCode() {
    return myExitCode;
  }

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract OutputStream getProcessInput();
}
