// Stand-in for the IDE platform: collects updates for a short time, keeps one per identity, then runs them in order
// on a worker thread.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MergingUpdateQueue {
  /**
   * Updates run on one shared daemon thread, not on the Swing event thread as the platform's queue
   * does by default.
   */
  private static final ScheduledExecutorService ourExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "MergingUpdateQueue");
    t.setDaemon(true);
    return t;
  });

  private final String myName;
  private final int myMergingTimeSpan;
  private final Map<Update, Update> myPending = new LinkedHashMap<>();
  private boolean myScheduled;

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent) {
    this(name, mergingTimeSpan, isActive, modalityStateComponent, null);
  }

  /**
   * isActive and parent are ignored, so this queue is always active, unlike the platform's.
   */
  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent) {
    myName = name;
    myMergingTimeSpan = mergingTimeSpan;
  }

  public synchronized void queue(Update update) {
    if (myPassThrough) {
      update.run();
      return;
    }
    myPending.remove(update);
    myPending.put(update, update);
    if (!myScheduled) {
      myScheduled = true;
      ourExecutor.schedule(this::flush, myMergingTimeSpan, TimeUnit.MILLISECONDS);
    }
  }

  public void flush() {
    List<Update> updates;
    synchronized (this) {
      updates = new ArrayList<>(myPending.values());
      myPending.clear();
      myScheduled = false;
    }
    for (Update update : updates) update.run();
  }

  private boolean myPassThrough;

  public void setRestartTimerOnAdd(boolean restart) {
  }

  /** A pass-through queue runs each update at once. */
  public void setPassThrough(boolean passThrough) {
    myPassThrough = passThrough;
  }

  @Override
  public String toString() {
    return myName;
  }
}
