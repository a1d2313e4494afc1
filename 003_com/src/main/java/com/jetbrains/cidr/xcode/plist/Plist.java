package com.jetbrains.cidr.xcode.plist;

import com.jetbrains.cidr.xcode.Dictionary;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A property list file's content: its top dictionary, or, for a file whose root is an array (as specification
 * files are), the elements of that array ({@link #getObjects}).
 */
public class Plist extends Dictionary {
  public static final Plist EMPTY_PLIST = new Plist() {
    @Override
    public Object put(String key, Object value) {
      throw new UnsupportedOperationException("EMPTY_PLIST is read-only");
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
      throw new UnsupportedOperationException("EMPTY_PLIST is read-only");
    }
  };

  @NotNull private final List<Object> myObjects;

  public Plist() {
    myObjects = Collections.emptyList();
  }

  public Plist(@NotNull Map<String, ?> from) {
    super(from);
    myObjects = Collections.emptyList();
  }

  /** A property list whose root is an array of the given elements. */
  public Plist(@NotNull List<?> rootArray) {
    myObjects = Collections.unmodifiableList(new ArrayList<>(rootArray));
  }

  /**
   * The elements of the root array that are of the given class; dictionaries are handed out as {@code Plist}s.
   */
  @NotNull
  public <T> List<T> getObjects(@NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (Object each : myObjects) {
      if (each instanceof Map && !(each instanceof Plist) && aClass.isAssignableFrom(Plist.class)) {
        @SuppressWarnings("unchecked") Map<String, ?> map = (Map<String, ?>)each;
        each = new Plist(map);
      }
      if (aClass.isInstance(each)) result.add(aClass.cast(each));
    }
    return result;
  }

  public boolean isArray() {
    return myObjects != Collections.emptyList();
  }
}
