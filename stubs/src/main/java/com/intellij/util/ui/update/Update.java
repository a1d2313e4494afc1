// Stand-in for the IDE platform: a queued task; tasks with equal identities are merged.
package com.intellij.util.ui.update;

import java.util.Objects;

public abstract class Update implements Runnable {
  private final Object myIdentity;

  public Update(Object identity) {
    myIdentity = identity;
  }

  public Object getIdentity() {
    return myIdentity;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Update u && Objects.equals(myIdentity, u.myIdentity);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myIdentity);
  }
}
