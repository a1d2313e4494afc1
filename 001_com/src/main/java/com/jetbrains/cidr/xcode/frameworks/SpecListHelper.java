/*
 * Turns a plist, or the plist read from a file, into a list of specs built by a factory, keeping
 * those whose Type string equals the requested type name. The top-level plist is tried first only
 * when a type name is given. If it yields no spec, or no type name is given, each nested plist
 * among its objects is tried instead. Invalid specs are logged and skipped.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.cidr.lang.OCLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpecListHelper {
  public interface Factory<T> {
    @Nullable
    T create(@NotNull Plist plist) throws InvalidSpecException;
  }

  public static <T>List<T> readSpecs(@NotNull File file, @Nullable String typeName, Factory<T> factory) {
    Plist plist = PlistDriver.readAnyFormatSafe(file);
    // An unreadable file gives an empty list.
    if (plist == null) return Collections.emptyList();

    return doReadSpecs(file, plist, typeName, factory);
  }

  public static <T>List<T> readSpecs(@NotNull Plist plist, @Nullable String typeName, Factory<T> factory) {
    return doReadSpecs(null, plist, typeName, factory);
  }

  private static <T>List<T> doReadSpecs(@Nullable File file, @NotNull Plist plist, @Nullable String typeName, Factory<T> factory) {
    List<T> result = new ArrayList<>();

    // With a non-null type name, a matching top-level plist that yields a spec ends the search
    // here, and nested plists are not read.
    if (typeName == null || !addSpecIfMatchesOrLog(file, typeName, factory, plist, result)) {
      for (Plist each : plist.getObjects(Plist.class)) {
        addSpecIfMatchesOrLog(file, typeName, factory, each, result);
      }
    }
    return result;
  }

  private static <T> boolean addSpecIfMatchesOrLog(@Nullable File file, @Nullable String typeName, Factory<T> factory, Plist each,
                                                   List<T> result) {
    try {
      return addSpecIfMatches(typeName, factory, each, result);
    } catch (InvalidSpecException e) {
      // The log names the file when the plist was read from disk, and otherwise the plist itself.
      if (file != null) {
        OCLog.LOG.error("Invalid plist file: " + file, e);
      } else {
        OCLog.LOG.error("Invalid plist: " + each, e);
      }
      return false;
    }
  }

  private static <T> boolean addSpecIfMatches(@Nullable String typeName, Factory<T> factory, Plist each, List<T> result)
    throws InvalidSpecException {
    // The Type match is case-sensitive, and a factory result of null counts as no match.
    if (typeName == null || typeName.equals(each.getString("Type"))) {
      final T c = factory.create(each);
      if (c != null) {
        result.add(c);
        return true;
      }
    }
    return false;
  }
}
