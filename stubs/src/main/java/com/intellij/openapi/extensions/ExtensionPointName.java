// Stand-in for the IDE platform: a named extension point whose extensions come from plugin.xml. A Java class, so
// that Kotlin callers may write both `ep.extensionList` and `ep.getExtensionList()`, as with the platform's own.
package com.intellij.openapi.extensions;

import com.intellij.idea.ExtensionBean;
import com.intellij.idea.PluginRegistry;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(String name) {
    myName = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return myName;
  }

  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() {
    List<T> result = new ArrayList<>();
    for (ExtensionBean bean : PluginRegistry.INSTANCE.beans(myName)) result.add((T)PluginRegistry.INSTANCE.instance(bean));
    return result;
  }

  /** The extensions as an array of the extension point's declared type (Object when undeclared). */
  @SuppressWarnings("unchecked")
  public T[] getExtensions() {
    List<T> list = getExtensionList();
    Class<?> type = Object.class;
    String typeName = PluginRegistry.INSTANCE.getExtensionPointTypes().get(myName);
    if (typeName != null) {
      try {
        type = Class.forName(typeName);
      }
      catch (ClassNotFoundException ignored) {
      }
    }
    T[] array = (T[])java.lang.reflect.Array.newInstance(type, list.size());
    for (int i = 0; i < list.size(); i++) array[i] = list.get(i);
    return array;
  }

  public Stream<T> extensions() {
    return getExtensionList().stream();
  }

  public void forEachExtensionSafe(Consumer<? super T> consumer) {
    for (T e : getExtensionList()) {
      try {
        consumer.accept(e);
      }
      catch (Throwable t) {
        Logger.getInstance(ExtensionPointName.class).error(t);
      }
    }
  }

  public <V extends T> V findExtension(Class<V> instanceOf) {
    for (T e : getExtensionList()) {
      if (instanceOf.isInstance(e)) return instanceOf.cast(e);
    }
    return null;
  }

  /**
   * Unlike the platform's version, an exception from the predicate propagates here instead of
   * being logged and skipped.
   */
  public T findFirstSafe(Predicate<? super T> predicate) {
    for (T e : getExtensionList()) {
      if (predicate.test(e)) return e;
    }
    return null;
  }

  public kotlin.sequences.Sequence<T> lazySequence() {
    return kotlin.collections.CollectionsKt.asSequence(getExtensionList());
  }

  @Override
  public String toString() {
    return myName;
  }
}
