package com.jetbrains.cidr.xcode.plist;

import com.jetbrains.cidr.xcode.Dictionary;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * The top dictionary of a property list file.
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

  public Plist() {
  }

  public Plist(@NotNull Map<String, ?> from) {
    super(from);
  }
}
