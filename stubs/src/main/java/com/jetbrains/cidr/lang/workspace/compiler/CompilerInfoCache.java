// Stand-in for the C-family engine: caches what the compiler reports per set of switches. A session schedules one job
// per resolve configuration; here no compiler is run, each job stores an empty result under the configuration's key.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class CompilerInfoCache {
  protected final Object myLock = new Object();
  protected final Map<CompilerSettingsKey, Result> myCache;

  public CompilerInfoCache() {
    myCache = createCacheMap();
  }

  protected Map<CompilerSettingsKey, Result> createCacheMap() {
    return new ConcurrentHashMap<>();
  }

  protected boolean preparseCompilerISwitch(OCCompiler compiler) {
    return true;
  }

  protected boolean preparseCompilerDefineSwitch(OCCompiler compiler) {
    return true;
  }

  protected void cacheDidChange() {
  }

  public Result getCachedResult(CompilerSettingsKey key) {
    return myCache.get(key);
  }

  public void putResult(Result result) {
    synchronized (myLock) {
      myCache.put(result.getKey(), result);
    }
    cacheDidChange();
  }

  public Session<Object> createSession(ProgressIndicator indicator, Object interner) {
    return new Session<>(this);
  }

  /** Hands the collected messages of one type to the consumer, each as "title: text". */
  public static void flushConsoleMessages(String title, Message.Type type, MultiMap<?, Message> messages, BiConsumer<Object, String> consumer) {
    for (Map.Entry<?, ? extends Collection<Message>> entry : messages.entrySet()) {
      for (Message message : entry.getValue()) {
        if (message.getType() == type) consumer.accept(entry.getKey(), title + ": " + message.getText());
      }
    }
  }

  public static class Session<T> {
    private final CompilerInfoCache myCache;
    private final List<Object> myJobs = new ArrayList<>();
    private int myExpected;
    private boolean myDisposed;

    Session(CompilerInfoCache cache) {
      myCache = cache;
    }

    public void setExpectedJobsCount(int count) {
      myExpected = count;
    }

    /**
     * Only the configuration is kept; the weight, tool environment and working folder are ignored,
     * and no compiler is started here, whereas the engine's session runs the compiler for each
     * scheduled job.
     */
    public void schedule(int weight, Object configuration, CidrToolEnvironment environment, String workingDir) {
      myJobs.add(configuration);
    }

    /**
     * The messages map is never written, so a caller that flushes it finds no compiler messages,
     * and the expected jobs count plays no part here.
     */
    public void waitForAll(MultiMap<Object, Message> messages) {
      for (Object job : myJobs) {
        myCache.putResult(Result.create(new CompilerSettingsKey(String.valueOf(job)), CompilerInfo.EMPTY));
      }
      myJobs.clear();
    }

    public void dispose() {
      myDisposed = true;
      myJobs.clear();
    }

  }

  public static class Result {
    private final CompilerSettingsKey key;
    private final CompilerInfo info;
    private final Throwable error;

    private Result(CompilerSettingsKey key, CompilerInfo info, Throwable error) {
      this.key = key;
      this.info = info;
      this.error = error;
    }

    public static Result create(CompilerSettingsKey key, CompilerInfo info) {
      return new Result(key, info, null);
    }

    public static Result error(CompilerSettingsKey key, Throwable error) {
      return new Result(key, null, error);
    }

    public CompilerSettingsKey getKey() { return key; }

    public CompilerInfo getInfo() { return info; }

    public Throwable getError() { return error; }
  }

  public static class Message {
    public enum Type { ERROR, WARNING, INFO }

    private final Type type;
    private final String text;

    public Message(Type type, String text) {
      this.type = type;
      this.text = text;
    }

    public Type getType() { return type; }

    public String getText() { return text; }
  }
}
