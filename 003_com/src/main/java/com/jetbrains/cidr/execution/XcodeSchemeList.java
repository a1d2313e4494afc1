package com.jetbrains.cidr.execution;

import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

/**
 * The scheme list of a project or workspace (xcschememanagement.plist): for each scheme file, whether it is shared,
 * its place in Xcode's scheme menu (orderHint) and whether it is shown. Xcode keys shared schemes as
 * "Name.xcscheme_^#shared#^_" and the user's own as "Name.xcscheme" under "SchemeUserState".
 */
public final class XcodeSchemeList {
  private static final String SCHEME_USER_STATE = "SchemeUserState";
  private static final String SHARED_SUFFIX = "_^#shared#^_";
  private static final String ORDER_HINT = "orderHint";
  private static final String IS_SHOWN = "isShown";

  private final Plist myPlist;
  private final List<ListEntry> myEntries = new ArrayList<>();

  private XcodeSchemeList(@NotNull Plist plist) {
    myPlist = plist;
    final Dictionary state = plist.getDictionary(SCHEME_USER_STATE);
    if (state != null) {
      for (String key : state.keySet()) {
        final Dictionary value = state.getDictionary(key);
        final boolean shared = key.endsWith(SHARED_SUFFIX);
        final String name = shared ? key.substring(0, key.length() - SHARED_SUFFIX.length()) : key;
        final int orderHint = value == null ? Integer.MAX_VALUE : value.getInteger(ORDER_HINT, Integer.MAX_VALUE);
        final boolean hidden = value != null && Boolean.FALSE.equals(value.getBoolean(IS_SHOWN));
        final ListEntry entry = new ListEntry(name, shared, hidden);
        entry.orderHint = orderHint;
        myEntries.add(entry);
      }
      myEntries.sort(Comparator.comparingInt(e -> e.orderHint));
    }
  }

  @NotNull
  public static XcodeSchemeList read(@NotNull File file) throws IOException {
    return new XcodeSchemeList(PlistDriver.readAnyFormat(file));
  }

  @NotNull
  public static XcodeSchemeList create() {
    return new XcodeSchemeList(new Plist());
  }

  public synchronized void write(@NotNull File file) throws IOException {
    final Dictionary state = new Dictionary();
    for (ListEntry each : myEntries) {
      final Dictionary value = new Dictionary();
      value.put(ORDER_HINT, each.orderHint == Integer.MAX_VALUE ? myEntries.indexOf(each) : each.orderHint);
      if (each.hidden) value.put(IS_SHOWN, Boolean.FALSE);
      state.put(each.shared ? each.name + SHARED_SUFFIX : each.name, value);
    }
    myPlist.put(SCHEME_USER_STATE, state);
    final File parent = file.getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create " + parent);
    new XMLPlistDriver().write(myPlist, file);
  }

  @Nullable
  public synchronized ListEntry findScheme(@NotNull String fileName, boolean shared) {
    for (ListEntry each : myEntries) {
      if (each.name.equals(fileName) && each.shared == shared) return each;
    }
    return null;
  }

  public synchronized boolean isHidden(@NotNull String fileName, boolean shared) {
    final ListEntry entry = findScheme(fileName, shared);
    return entry != null && entry.hidden;
  }

  /** Whether the list has the scheme as a shared one. */
  public synchronized boolean isShared(@NotNull String fileName) {
    return findScheme(fileName, true) != null;
  }

  public synchronized void removeScheme(@NotNull String fileName, boolean shared) {
    myEntries.removeIf(e -> e.name.equals(fileName) && e.shared == shared);
  }

  /** Replaces the scheme's entry (keeping its place) or adds the new entry at the end. */
  public synchronized void updateScheme(@NotNull String oldFileName, boolean wasShared, @NotNull ListEntry newEntry) {
    for (int i = 0; i < myEntries.size(); i++) {
      final ListEntry each = myEntries.get(i);
      if (each.name.equals(oldFileName) && each.shared == wasShared) {
        newEntry.orderHint = each.orderHint;
        myEntries.set(i, newEntry);
        return;
      }
    }
    myEntries.add(newEntry);
  }

  /** The entries of all lists in menu order. */
  @NotNull
  public static List<ListEntry> getOrder(@NotNull List<XcodeSchemeList> lists) {
    final List<ListEntry> result = new ArrayList<>();
    for (XcodeSchemeList each : lists) {
      synchronized (each) {
        result.addAll(each.myEntries);
      }
    }
    result.sort(Comparator.comparingInt(e -> e.orderHint));
    return result;
  }

  /** Gives each list's entries the order hints of their places in the order; entries not in it go last. */
  public static void setOrder(@NotNull List<XcodeSchemeList> lists, @NotNull List<ListEntry> order) {
    for (XcodeSchemeList each : lists) {
      synchronized (each) {
        for (ListEntry entry : each.myEntries) {
          final int index = order.indexOf(entry);
          entry.orderHint = index < 0 ? order.size() + each.myEntries.indexOf(entry) : index;
        }
        each.myEntries.sort(Comparator.comparingInt(e -> e.orderHint));
      }
    }
  }

  @NotNull
  public static List<String> mergeNameOrder(@NotNull List<String> originalOrder, @NotNull List<String> updatedOrder) {
    return merge(originalOrder, updatedOrder);
  }

  @NotNull
  public static List<ListEntry> mergeEntryOrder(@NotNull List<ListEntry> originalOrder, @NotNull List<ListEntry> updatedOrder) {
    return merge(originalOrder, updatedOrder);
  }

  /**
   * The updated order, with each item only in the original order put right after the item that precedes it there
   * (at the start when none does).
   */
  private static <T> List<T> merge(@NotNull List<T> originalOrder, @NotNull List<T> updatedOrder) {
    final List<T> result = new ArrayList<>(new LinkedHashSet<>(updatedOrder));
    T previous = null;
    for (T each : originalOrder) {
      if (!result.contains(each)) {
        final int at = previous == null ? 0 : result.indexOf(previous) + 1;
        result.add(at, each);
      }
      previous = each;
    }
    return result;
  }

  /** One scheme of the list: its file name, whether it is shared, and whether it is hidden from the menu. */
  public static final class ListEntry {
    @NotNull public final String name;
    public final boolean shared;
    public final boolean hidden;
    private int orderHint = Integer.MAX_VALUE;

    public ListEntry(@NotNull String name, boolean shared, boolean hidden) {
      this.name = name;
      this.shared = shared;
      this.hidden = hidden;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof ListEntry e && e.name.equals(name) && e.shared == shared;
    }

    @Override
    public int hashCode() {
      return Objects.hash(name, shared);
    }

    @Override
    public String toString() {
      return name + (shared ? " (shared)" : "");
    }
  }
}
