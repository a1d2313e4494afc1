// Stand-in for the IDE platform: a counter that waiters block on until it drops to zero.
package com.intellij.util.concurrency;

public class Semaphore {
  private int myCount;

  public Semaphore() {
  }

  public Semaphore(int count) {
    myCount = count;
  }

  public synchronized void down() {
    myCount++;
  }

  public synchronized void up() {
    if (myCount > 0) myCount--;
    if (myCount == 0) notifyAll();
  }

  public synchronized boolean isUp() {
    return myCount == 0;
  }

  public synchronized void waitFor() {
    while (myCount > 0) {
      try {
        wait();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** Waits at most the timeout; true when the counter reached zero. */
  public synchronized boolean waitFor(long timeoutMs) {
    long deadline = System.currentTimeMillis() + timeoutMs;
    while (myCount > 0) {
      long left = deadline - System.currentTimeMillis();
      if (left <= 0) return false;
      try {
        wait(left);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return true;
  }
}
