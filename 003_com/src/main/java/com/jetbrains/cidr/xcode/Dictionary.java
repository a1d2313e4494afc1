package com.jetbrains.cidr.xcode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A property-list dictionary: string keys in reading order, values that are strings, numbers, booleans, dates,
 * byte arrays, lists or nested dictionaries. The typed getters return the default when the key is absent or
 * holds another kind of value.
 */
public class Dictionary extends LinkedHashMap<String, Object> {
  public static final Dictionary EMPTY_DICTIONARY = new Dictionary() {
    @Override
    public Object put(String key, Object value) {
      throw new UnsupportedOperationException("EMPTY_DICTIONARY is read-only");
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
      throw new UnsupportedOperationException("EMPTY_DICTIONARY is read-only");
    }
  };

  public Dictionary() {
  }

  public Dictionary(@NotNull Map<String, ?> from) {
    super(from);
  }

  @Nullable
  public String getString(@NotNull String key) {
    return getString(key, null);
  }

  @Nullable
  public String getString(@NotNull String key, @Nullable String defaultValue) {
    Object value = get(key);
    if (value instanceof String) return (String)value;
    if (value instanceof Number || value instanceof Boolean) return String.valueOf(value);
    return defaultValue;
  }

  @NotNull
  public String getNotNullString(@NotNull String key) {
    String value = getString(key, "");
    return value == null ? "" : value;
  }

  @Nullable
  public Dictionary getDictionary(@NotNull String key) {
    return getDictionary(key, null);
  }

  @SuppressWarnings("unchecked")
  public Dictionary getDictionary(@NotNull String key, @Nullable Dictionary defaultValue) {
    Object value = get(key);
    if (value instanceof Dictionary) return (Dictionary)value;
    if (value instanceof Map) return new Dictionary((Map<String, ?>)value);
    return defaultValue;
  }

  /**
   * Booleans are true/false values, or the strings YES/NO and true/false as Xcode writes them; null when the key
   * is absent or holds no boolean.
   */
  @Nullable
  public Boolean getBoolean(@NotNull String key) {
    Object value = get(key);
    if (value instanceof Boolean) return (Boolean)value;
    if (value instanceof String) {
      String s = ((String)value).trim();
      if ("YES".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s)) return Boolean.TRUE;
      if ("NO".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) return Boolean.FALSE;
    }
    if (value instanceof Number) return ((Number)value).intValue() != 0;
    return null;
  }

  public boolean getBoolean(@NotNull String key, boolean defaultValue) {
    Boolean value = getBoolean(key);
    return value == null ? defaultValue : value;
  }

  @Nullable
  public Integer getInteger(@NotNull String key) {
    Object value = get(key);
    if (value instanceof Number) return ((Number)value).intValue();
    if (value instanceof String) {
      try {
        return Integer.parseInt(((String)value).trim());
      }
      catch (NumberFormatException ignored) {
      }
    }
    return null;
  }

  public int getInteger(@NotNull String key, int defaultValue) {
    Integer value = getInteger(key);
    return value == null ? defaultValue : value;
  }

  public void setAttribute(@NotNull String key, @Nullable Object value) {
    if (value == null) remove(key);
    else put(key, value);
  }

  /** The value when it is of the given class; with no class given, the value as it is. */
  @Nullable
  public <T> T getAttribute(@NotNull String key, @Nullable Class<T> aClass) {
    Object value = get(key);
    if (aClass == null) {
      @SuppressWarnings("unchecked") T result = (T)value;
      return result;
    }
    return aClass.isInstance(value) ? aClass.cast(value) : null;
  }

  /** The elements of a list value that are of the given class; the default when the key holds no list. */
  public <T> List<T> getAttributeList(@NotNull String key, @NotNull Class<T> elementClass, @Nullable List<T> defaultValue) {
    Object value = get(key);
    if (!(value instanceof List)) return defaultValue;
    List<T> result = new ArrayList<>();
    for (Object each : (List<?>)value) {
      if (elementClass == Dictionary.class && each instanceof Map && !(each instanceof Dictionary)) {
        @SuppressWarnings("unchecked") Map<String, ?> map = (Map<String, ?>)each;
        result.add(elementClass.cast(new Dictionary(map)));
      }
      else if (elementClass.isInstance(each)) {
        result.add(elementClass.cast(each));
      }
    }
    return Collections.unmodifiableList(result);
  }
}
