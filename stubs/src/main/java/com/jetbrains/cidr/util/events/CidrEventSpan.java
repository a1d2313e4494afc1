// Stand-in for the C-family engine's event tracing: a timed span of work (category, name, subject), closed at its end;
// aborts are noted. The host traces nothing else.
package com.jetbrains.cidr.util.events;

public class CidrEventSpan implements AutoCloseable {
  private final String myCategory;
  private final String myName;
  private final Object mySubject;
  private final long myStart = System.nanoTime();
  private String myAbortReason;

  public CidrEventSpan() {
    this((String)null, (String)null, (Object)null);
  }

  public CidrEventSpan(String category, String name, Object subject) {
    myCategory = category;
    myName = name;
    mySubject = subject;
  }

  /** A span whose name and subject are computed only when asked for. */
  public CidrEventSpan(String category, java.util.function.Supplier<String> name, java.util.function.Supplier<?> subject) {
    this(category, name.get(), (Object)subject);
  }

  /** Notes why the span ended early, with a detail text. */
  public void accept(String reason, String details) {
    myAbortReason = reason + (details == null ? "" : ": " + details);
  }

  /** Notes why the span ended early, with the failure. */
  public void accept(String reason, Throwable failure) {
    myAbortReason = reason + (failure == null ? "" : ": " + failure);
  }

  @Override
  public void close() {
  }

  @Override
  public String toString() {
    return myCategory + "/" + myName + (mySubject == null ? "" : " (" + mySubject + ")");
  }
}
