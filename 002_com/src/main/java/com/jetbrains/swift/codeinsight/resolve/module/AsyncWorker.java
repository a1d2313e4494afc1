/*
 * Runs Callables on the IDE's pooled threads, with no more workers at once than there are
 * processors, and queues the rest. executeAsynchronously wraps each callable so that its result or
 * exception completes the returned future. It queues the wrapper and starts a worker only while a
 * thread slot is free. Each worker runs myAction, which takes tasks until the queue is empty.
 * myQueue and myThreadCount are shared and only touched under myLock.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.concurrency.AsyncFutureFactory;
import com.intellij.concurrency.AsyncFutureResult;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public class AsyncWorker<V> {
    private static final Logger LOG = Logger.getInstance(AsyncWorker.class);
    private int myThreadCount = 0;
    /**
     * For example, 8 processors allow up to 8 workers, and the floor of 1 always allows at least
     * one.
     */
    private final int myMaxThreads = Math.max(Runtime.getRuntime().availableProcessors(), 1);
    private final ArrayDeque<Runnable> myQueue = new ArrayDeque<>();
    private final Object myLock = new Object();

    @NotNull
    public Future<V> executeAsynchronously(@NotNull Callable<V> callable) {
        AsyncFutureResult<V> future = AsyncFutureFactory.getInstance().createAsyncFutureResult();
        // A failure inside the callable goes to the future, so whoever waits on it sees the error
        // instead of the worker.
        Runnable runnable = () -> {
            try {
                V result = callable.call();
                future.set(result);
            }
            catch (Throwable e) {
                future.setException(e);
            }
        };

        boolean runNewPoolThread = false;
        synchronized (myLock) {
            // push and pop both work at the head of the deque, so the newest task runs first.
            myQueue.push(runnable);
            if (myThreadCount < myMaxThreads) {
                // The slot is taken under the lock before the thread starts, so calls made at the
                // same time can't go over myMaxThreads.
                myThreadCount++;
                runNewPoolThread = true;
            }
        }
        if (runNewPoolThread) { 
            ApplicationManager.getApplication().executeOnPooledThread(myAction);
        }
        return future;
    }

    // Drains the queue on a pooled thread and releases its thread slot once the queue is empty
    private final Runnable myAction = () -> {
        for (;;) {
            Runnable task;
            synchronized(myLock) {
                if (myQueue.isEmpty()) {
                    // The slot is freed in the same lock as the empty check. A task pushed after
                    // this point sees the lower count and starts a new worker, so no task is left
                    // without one.
                    myThreadCount--;
                    return;
                }
                task = myQueue.pop();
            }

            try {
                task.run();
            } catch (Throwable e) {
                // Logging instead of rethrowing keeps one failing task from ending the loop and
                // leaking its thread slot.
                LOG.error(e);
            }
        }
    };
}
