/*
 * Maps a caller symbol and byte offset to a source file position, using a native lookup object
 * created from a set of binaries and an architecture id. The native object is built lazily on
 * first use and kept in a field. Each query takes its own retain and releases it afterwards, so a
 * concurrent dispose cannot free the object mid-query. The native result is a "file:line:column"
 * string, which is parsed into a zero-based SourcePosition resolved against the local file system.
 * Every failure is logged and yields null instead of propagating.
 */
package com.jetbrains.cidr.execution.symbolication;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;
import com.sun.jna.Pointer;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NativeLibLookup extends LookupLibUser implements Disposable, SymbolLookup {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.execution.symbolication.NativeLibLookup");

  @NotNull private final Collection<File> binaries;
  @NotNull private final String archId;
  /**
   * Holds the one retain owned by this instance from creation until dispose. It is null before
   * first use and NIL after disposal or a failed setup.
   */
  private ID lookup;
  private final Pointer sourceInfoSelector = Foundation.createSelector("sourceInfoForCallable:offset:");
  private final Pointer isKindOfClassSelector = Foundation.createSelector("isKindOfClass:");
  private final ID nsStringClass = Foundation.getObjcClass("NSString");

  public NativeLibLookup(@NotNull Collection<File> binaries, @NotNull String archId) {
    this.binaries = binaries;
    this.archId = archId;
  }

  /**
   * Synchronized with getValidRetainedLookup, so the owned reference is never released while
   * another thread is creating or retaining it.
   */
  public synchronized void dispose() {
    if (!isNullOrNil(lookup)) {
      Foundation.invoke(lookup, "release");
      lookup = ID.NIL;
    }
  }

  private static boolean isNullOrNil(@Nullable ID id) {
    return id == null || ID.NIL.equals(id);
  }

  @Override
  @Nullable
  public SourcePosition lookup(@NotNull String caller, long offset) {
    try {
      return lookupInternal(caller, offset);
    }
    catch (Throwable e) {
      LOG.warn("caller lookup failed with exception", e);
      return null;
    }
  }

  @Nullable
  private SourcePosition lookupInternal(@NotNull String caller, long offset) throws Throwable {
    // The retained reference stays valid even if dispose runs meanwhile. The outer finally
    // releases it, balancing this retain on every path after the NIL check.
    ID lookup = getValidRetainedLookup();
    if (isNullOrNil(lookup)) return null;

    try {
      String sourceInfo;
      Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
      try {
        final ID sourceInfoObj = Foundation.invoke(lookup, sourceInfoSelector, Foundation.nsString(caller), offset);
        // A nil or non-NSString result means no position. The inner finally still drains the pool
        // before returning.
        if (!isNSString(sourceInfoObj)) return null;

        sourceInfo = Foundation.toStringViaUTF8(sourceInfoObj);
      }
      finally {
        pool.drain();
      }

      if (sourceInfo == null) {
        return null;
      }
      String[] split = sourceInfo.split(":");
      if (split.length < 3) {
        LOG.warn("encoded source position has invalid format: " + sourceInfo);
        return null;
      }

      String fileName = split[0];

      VirtualFile file = findFile(fileName);
      if (file == null) {
        LOG.warn("can't find file: " + fileName);
        return null;
      }

      // A missing or non-numeric part parses to -1 and is rejected, while 0 is accepted.
      int line = StringUtil.parseInt(split[1], -1);
      if (line < 0) {
        LOG.warn("encoded source position has invalid format of line: " + sourceInfo);
        return null;
      }

      int column = StringUtil.parseInt(split[2], -1);
      if (column < 0) {
        LOG.warn("encoded source position has invalid format of column: " + sourceInfo);
        return null;
      }

      return new SourcePosition(file, line > 0 ? line - 1 : 0, column > 0 ? column - 1 : 0);
    }
    finally {
      Foundation.invoke(lookup, "release");
    }
  }

  /**
   * Protected so a subclass can resolve paths some other way.
   */
  @Nullable
  protected VirtualFile findFile(@NotNull String fileName) {
    return LocalFileSystem.getInstance().findFileByPath(fileName);
  }

  private boolean isNSString(@Nullable ID id) {
    if (isNullOrNil(id)) return false;

    return Foundation.invoke(id, isKindOfClassSelector, nsStringClass).intValue() != 0;
  }

  @NotNull
  private synchronized ID getValidRetainedLookup() throws Throwable {
    if (lookup != null) {
      final ID id = Foundation.invoke(lookup, "retain");
      if (id == null) {
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null",
                                                             "com/jetbrains/cidr/execution/symbolication/NativeLibLookup", "getValidRetainedLookup"));
      }
      return id;
    }
    if (binaries.size() == 0) {
      return ID.NIL;
    }
    if (!loadLibIfRequired()) {
      return ID.NIL;
    }

    List<String> collectedBinaries = SymbolicationUtils.collectBinariesForLookup(binaries);

    Foundation.NSAutoreleasePool pool = new Foundation.NSAutoreleasePool();
    try {
      // The array and strings are autoreleased and freed when the pool drains. The "new" factory
      // result is kept, because it is owned rather than autoreleased.
      ID suggestedPaths = Foundation.invoke("NSMutableArray", "array");
      for (String path : collectedBinaries) {
        Foundation.invoke(suggestedPaths, "addObject:", Foundation.nsString(path));
      }

      ID nsArchId = Foundation.nsString(archId);

      lookup = Foundation.invoke("JBLServices", "newLookupWithPaths:architectureId:", suggestedPaths, nsArchId);
    }
    finally {
      pool.drain();
    }

    // A second retain on the freshly stored object: the field keeps the creation reference, and
    // this one belongs to the caller.
    final ID id = Foundation.invoke(lookup, "retain");
    if (id == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null",
                                                           "com/jetbrains/cidr/execution/symbolication/NativeLibLookup", "getValidRetainedLookup"));
    }
    return id;
  }

}
