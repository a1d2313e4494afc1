// Stand-in for the IDE platform: an immutable set of keyed values carried along a resolve walk (put returns a new state).
package com.intellij.psi;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.KeyWithDefaultValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ResolveState {
  private static final ResolveState INITIAL = new ResolveState(Collections.emptyMap());

  private final Map<Key<?>, Object> myValues;

  private ResolveState(Map<Key<?>, Object> values) {
    myValues = values;
  }

  public static ResolveState initial() {
    return INITIAL;
  }

  public <T> ResolveState put(Key<T> key, T value) {
    Map<Key<?>, Object> copy = new HashMap<>(myValues);
    copy.put(key, value);
    return new ResolveState(Collections.unmodifiableMap(copy));
  }

  public ResolveState putAll(ResolveState other) {
    if (other.myValues.isEmpty()) return this;
    Map<Key<?>, Object> copy = new HashMap<>(myValues);
    copy.putAll(other.myValues);
    return new ResolveState(Collections.unmodifiableMap(copy));
  }

  /** A key with a default value gives its default when nothing was put for it. */
  @SuppressWarnings("unchecked")
  public <T> T get(Key<T> key) {
    Object value = myValues.get(key);
    if (value == null && !myValues.containsKey(key) && key instanceof KeyWithDefaultValue) {
      return ((KeyWithDefaultValue<T>)key).getDefaultValue();
    }
    return (T)value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ResolveState && ((ResolveState)o).myValues.equals(myValues);
  }

  @Override
  public int hashCode() {
    return myValues.hashCode();
  }

  @Override
  public String toString() {
    return "ResolveState" + myValues;
  }
}
