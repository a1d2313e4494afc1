/*
 * Loads SourceKit through JNA and exposes its C entry points as package-level Java methods.
 * getInstance loads either the framework at the given path or, when SourceKit runs out of process,
 * a client library that it first configures through cidr_configure with a server path, a helper
 * path and a fresh pipe or FIFO name. The constructor then resolves, from that same loaded
 * library, the plain C function behind every wrapped_sourcekitd_ method of SKWrapperLibrary. Calls
 * that take or return a variant go through the shared helper library lib, which receives that
 * resolved Function plus the variant as three longs.
 */
package com.jetbrains.swift.sourcekitd.wrapper;

import com.intellij.jna.JnaLoader;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.cidr.CidrNativeLibraryPaths;
import com.jetbrains.swift.sourcekitd.SourceKitService;
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager;
import com.sun.jna.Callback;
import com.sun.jna.Function;
import com.sun.jna.IntegerType;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SourceKitFramework {
  /**
   * Standard dlopen flag values: lazy binding is 1 on every Unix, while RTLD_LOCAL is 4 on macOS
   * and 0 on Linux.
   */
  private static final int RTLD_LAZY = 1;
  private static final int RTLD_LOCAL = SystemInfo.isMac ? 4 : 0;
  /**
   * Windows gets no open flags because dlopen flags do not apply there; elsewhere Native.load
   * receives RTLD_LAZY | RTLD_LOCAL, which is 5 on macOS and 1 on Linux.
   */
  private static final Map<String, Object> OPEN_FLAGS = SystemInfo.isWindows ? Collections.emptyMap() : Map.of(Library.OPTION_OPEN_FLAGS, RTLD_LAZY | RTLD_LOCAL);

  /**
   * Integer whose width is Native.SIZE_T_SIZE, so it matches the platform's C size_t (8 bytes on a
   * 64-bit process); used for array counts, indexes and dictionary sizes.
   */
  @SuppressWarnings("unused")
  public static class size_t extends IntegerType {
    public size_t() {
      this(0);
    }

    public size_t(long value) {
      super(Native.SIZE_T_SIZE, value);
    }
  }

  /**
   * Java-side holder for a variant as three 64-bit words, the same data0, data1, data2 triple that
   * every wrapped variant call takes; the no-argument constructor leaves all three at zero.
   */
  @SuppressWarnings("unused")
  public static class sourcekitd_variant_t {
    public long[] data = new long[3];

    public sourcekitd_variant_t() {}

    public sourcekitd_variant_t(long data0, long data1, long data2) {
      this.data = new long[]{data0, data1, data2};
    }
  }

  /**
   * Integer type tags numbered 0 to 6 that a result of wrapped_sourcekitd_variant_get_type can be
   * compared against.
   */
  @SuppressWarnings("unused")
  interface sourcekitd_variant_type_t {
    int SOURCEKITD_VARIANT_TYPE_NULL = 0;
    int SOURCEKITD_VARIANT_TYPE_DICTIONARY = 1;
    int SOURCEKITD_VARIANT_TYPE_ARRAY = 2;
    int SOURCEKITD_VARIANT_TYPE_INT64 = 3;
    int SOURCEKITD_VARIANT_TYPE_STRING = 4;
    int SOURCEKITD_VARIANT_TYPE_UID = 5;
    int SOURCEKITD_VARIANT_TYPE_BOOL = 6;
  }

  /**
   * Error kinds numbered 1 to 4, comparable with the int from sourcekitd_response_error_get_kind.
   */
  @SuppressWarnings("unused")
  public interface sourcekitd_error_t {
    int SOURCEKITD_ERROR_CONNECTION_INTERRUPTED = 1;
    int SOURCEKITD_ERROR_REQUEST_INVALID = 2;
    int SOURCEKITD_ERROR_REQUEST_FAILED = 3;
    int SOURCEKITD_ERROR_REQUEST_CANCELLED = 4;
  }

  /**
   * Callback for wrapped_sourcekitd_variant_dictionary_apply: each call gets an entry's key
   * pointer and its value split into three longs, and the boolean it returns is handed back to
   * native code.
   */
  @SuppressWarnings({"SpellCheckingInspection", "UnusedDeclaration"})
  interface wrapped_sourcekitd_variant_dictionary_applier_f_t extends Callback {
    boolean invoke(Pointer key, long data0, long data1, long data2);
  }

  /**
   * Proxy-mapped view of the loaded SourceKit (or client) library; JNA binds each method by its
   * exact name, so every name here must be an exported C symbol.
   */
  @SuppressWarnings({"unused", "deprecation", "SpellCheckingInspection"})
  private interface SourceKitInterface extends Library {
    void sourcekitd_initialize();
    void sourcekitd_shutdown();
    void sourcekitd_set_notification_handler(Pointer receiver);
    String sourcekitd_uid_get_string_ptr(Pointer uid);
    Pointer sourcekitd_uid_get_from_cstr(String string);
    Pointer sourcekitd_request_array_create(Pointer objects, size_t count);
    Pointer sourcekitd_request_string_create(String string);
    Pointer sourcekitd_request_dictionary_create(Pointer keys, Pointer values, size_t size);
    void sourcekitd_request_dictionary_set_uid(Pointer dict, Pointer key, Pointer uid);
    void sourcekitd_request_dictionary_set_int64(Pointer dict, Pointer key, long val);
    void sourcekitd_request_dictionary_set_string(Pointer dict, Pointer key, String string);
    void sourcekitd_request_dictionary_set_value(Pointer dict, Pointer key, Pointer value);
    Pointer sourcekitd_send_request_sync(Pointer req);
    int sourcekitd_response_is_error(Pointer obj);
    int sourcekitd_response_error_get_kind(Pointer err);
    String sourcekitd_response_error_get_description(Pointer err);
    void sourcekitd_request_release(Pointer req);
    void sourcekitd_response_dispose(Pointer obj);
  }

  /**
   * Direct-mapped form of SKWrapperLibrary; the static block registers these native methods
   * against the helper library, so that library is loaded the first time this class is
   * initialized.
   */
  @SuppressWarnings("SpellCheckingInspection")
  private static final class SKWrapperDirect implements SKWrapperLibrary {
    static {
      Native.register(SKWrapperDirect.class, CidrNativeLibraryPaths.libSKWrapper.getPath());
    }

    @Override
    public native void wrapped_sourcekitd_response_get_value(Function get_value, Pointer response, long[] ret);
    @Override
    public native int wrapped_sourcekitd_variant_get_type(Function get_type, long data0, long data1, long data2);
    @Override
    public native int wrapped_sourcekitd_variant_dictionary_apply(Function apply, long data0, long data1, long data2, wrapped_sourcekitd_variant_dictionary_applier_f_t applier);
    @Override
    public native @Nullable String wrapped_sourcekitd_variant_dictionary_get_string(Function dictionary_get_string, long data0, long data1, long data2, Pointer key);
    @Override
    public native size_t wrapped_sourcekitd_variant_array_get_count(Function array_get_count, long data0, long data1, long data2);
    @Override
    public native void wrapped_sourcekitd_variant_array_get_value(Function array_get_value, long data0, long data1, long data2, size_t index, long[] ret);
    @Override
    public native int wrapped_sourcekitd_variant_bool_get_value(Function bool_get_value, long data0, long data1, long data2);
    @Override
    public native long wrapped_sourcekitd_variant_int64_get_value(Function int64_get_value, long data0, long data1, long data2);
    @Override
    public native String wrapped_sourcekitd_variant_string_get_ptr(Function string_get_ptr, long data0, long data1, long data2);
    @Override
    public native Pointer wrapped_sourcekitd_variant_uid_get_value(Function uid_get_value, long data0, long data1, long data2);
    @Override
    public native String wrapped_sourcekitd_uid_get_string_ptr(Function get_string, Pointer uid);
    @Override
    public native Pointer get_completion_result_bytes(Function get_type, Function dictionary_get_string, Function array_get_count, Function array_get_value, Function bool_get_value, Function int64_get_value, Function string_get_ptr, Function uid_get_value, Function uid_get_string, Function dictionary_apply, long data0, long data1, long data2);
  }

  /**
   * Proxy-mapped form used when direct mapping is unsupported. Its declared methods also drive the
   * constructor's lookup: a method named wrapped_X needs the SourceKit library to export X,
   * because JNA's getFunction throws UnsatisfiedLinkError for a missing symbol.
   */
  private interface SKWrapperLibrary extends Library {
    void wrapped_sourcekitd_response_get_value(Function get_value, Pointer response, long[] ret);
    int wrapped_sourcekitd_variant_get_type(Function get_type, long data0, long data1, long data2);
    int wrapped_sourcekitd_variant_dictionary_apply(Function apply, long data0, long data1, long data2, wrapped_sourcekitd_variant_dictionary_applier_f_t applier);
    @Nullable String wrapped_sourcekitd_variant_dictionary_get_string(Function dictionary_get_string, long data0, long data1, long data2, Pointer key);
    size_t wrapped_sourcekitd_variant_array_get_count(Function array_get_count, long data0, long data1, long data2);
    void wrapped_sourcekitd_variant_array_get_value(Function array_get_value, long data0, long data1, long data2, size_t index, long[] ret);
    int wrapped_sourcekitd_variant_bool_get_value(Function bool_get_value, long data0, long data1, long data2);
    long wrapped_sourcekitd_variant_int64_get_value(Function int64_get_value, long data0, long data1, long data2);
    String wrapped_sourcekitd_variant_string_get_ptr(Function string_get_ptr, long data0, long data1, long data2);
    Pointer wrapped_sourcekitd_variant_uid_get_value(Function uid_get_value, long data0, long data1, long data2);
    String wrapped_sourcekitd_uid_get_string_ptr(Function get_string, Pointer uid);
    Pointer get_completion_result_bytes(Function get_type, Function dictionary_get_string, Function array_get_count, Function array_get_value, Function bool_get_value, Function int64_get_value, Function string_get_ptr, Function uid_get_value, Function uid_get_string, Function dictionary_apply, long data0, long data1, long data2);
  }

  /**
   * Chosen once per JVM and shared by every SourceKitFramework instance; each instance only
   * supplies its own resolved Function pointers.
   */
  private static final SKWrapperLibrary lib = JnaLoader.isSupportsDirectMapping()
                                              ? new SKWrapperDirect()
                                              : Native.load(CidrNativeLibraryPaths.libSKWrapper.getPath(), SKWrapperLibrary.class);

  private final SourceKitInterface myLibrary;
  /**
   * Maps each wrapped_sourcekitd_ method name to the SourceKit function with the prefix removed,
   * e.g. "wrapped_sourcekitd_variant_get_type" to sourcekitd_variant_get_type.
   */
  private final Map<String, Function> myWrappedFunctions;

  private SourceKitFramework(@NotNull SourceKitInterface sourceKitInterface, @NotNull NativeLibrary nativeLibrary) {
    myWrappedFunctions = new HashMap<>();
    myLibrary = sourceKitInterface;
    // get_completion_result_bytes lacks the wrapped_sourcekitd_ prefix, so it gets no entry; it is
    // fed the other entries instead.
    for (var m : SKWrapperLibrary.class.getDeclaredMethods()) {
      final @NonNls String name = m.getName();
      if (name.startsWith("wrapped_sourcekitd_")) {
        final var f = nativeLibrary.getFunction(name.replace("wrapped_", ""));
        myWrappedFunctions.put(name, f);
      }
    }
  }

  /**
   * Synchronized so that concurrent callers do not run the loading and cidr_configure steps at the
   * same time; each call loads and configures again and returns a new instance.
   */
  public static synchronized @NotNull SourceKitFramework getInstance(@NotNull String frameworkPath) {
    final SourceKitInterface library;
    final Logger LOG = SourceKitService.Companion.getLOG();
    String sourceKitInterfacePath = frameworkPath;
    // Out of process, the client library is loaded in place of the framework, and frameworkPath is
    // only passed on to cidr_configure.
    if (SourceKitServiceManager.isOutOfProcess()) {
      sourceKitInterfacePath = CidrNativeLibraryPaths.libSKClient.getPath();
    }
    // A load failure here throws UnsatisfiedLinkError, which the catch below does not handle.
    library = Native.load(sourceKitInterfacePath, SourceKitInterface.class, OPEN_FLAGS);
    try {
      // The proxy's handler holds the NativeLibrary needed for getFunction; a handler of another
      // type raises ClassCastException, which is logged and ends in the IllegalStateException
      // below.
      final NativeLibrary nativeLibrary = ((Library.Handler)Proxy.getInvocationHandler(library)).getNativeLibrary();
      if (SourceKitServiceManager.isOutOfProcess()) {
        final String path = CidrNativeLibraryPaths.SKServer.getPath();
        // Random suffix that keeps the pipe or FIFO name of one call from matching another.
        final int fifoId = Math.abs(new Random().nextInt());
        final String dispatch;
        final String sktermination;
        final String fifo;
        // On Windows, dispatch.dll is taken from the framework's own directory and a named pipe is
        // used; the termination handler slot is filled with a placeholder.
        if (SystemInfo.isWindows) {
          dispatch = new File(new File(frameworkPath).getParentFile(), "dispatch.dll").getPath();
          sktermination = "unused";
          // With fifoId 12345 this gives \\.\pipe\CIDR_SourceKit_12345.
          fifo = "\\\\.\\pipe\\CIDR_SourceKit_" + fifoId;
        } else {
          dispatch = "unused";
          sktermination = CidrNativeLibraryPaths.SKTerminationHandler.getPath();
          // Creating the temp directory can throw IOException, which is logged and then turned
          // into the IllegalStateException below; the FIFO path becomes e.g. <tmpdir>/fifo12345.
          final File tmpDir = FileUtil.createTempDirectory("cidr", "SourceKit");
          fifo = new File(tmpDir, "fifo" + fifoId).getCanonicalPath();
        }
        final var configureFunction = nativeLibrary.getFunction("cidr_configure");
        // Function.invoke passes the five strings as separate C string arguments in this fixed
        // order: server path, termination handler, framework path, dispatch library, pipe or FIFO
        // name.
        configureFunction.invoke(new String[] {path, sktermination, frameworkPath, dispatch, fifo});
      }
      return new SourceKitFramework(library, nativeLibrary);
    } catch (ClassCastException | IOException e) {
      LOG.error(e);
    }
    // Reached only after one of the caught exceptions has been logged.
    throw new IllegalStateException("Failed to load SourceKit framework: " + frameworkPath);
  }

  /**
   * The name must be a wrapped_sourcekitd_ method of SKWrapperLibrary, since only those were put
   * in the map by the constructor.
   */
  private @NotNull Function getWrappedFunction(@NonNls @NotNull String name) {
    return myWrappedFunctions.get(name);
  }

  /**
   * The following methods delegate one to one to the proxy-mapped library without any checks of
   * their own.
   */
  void sourcekitd_initialize() { myLibrary.sourcekitd_initialize(); }
  void sourcekitd_shutdown() { myLibrary.sourcekitd_shutdown(); }
  @SuppressWarnings({"SameParameterValue", "SpellCheckingInspection"})
  void sourcekitd_set_notification_handler(Pointer receiver) { myLibrary.sourcekitd_set_notification_handler(receiver); }
  String sourcekitd_uid_get_string_ptr(Pointer uid) { return myLibrary.sourcekitd_uid_get_string_ptr(uid); }
  Pointer sourcekitd_uid_get_from_cstr(String string) { return myLibrary.sourcekitd_uid_get_from_cstr(string); }
  Pointer sourcekitd_request_array_create(Pointer objects, size_t count) { return myLibrary.sourcekitd_request_array_create(objects, count); }
  Pointer sourcekitd_request_string_create(String string) { return myLibrary.sourcekitd_request_string_create(string); }
  Pointer sourcekitd_request_dictionary_create(Pointer keys, Pointer values, size_t size) { return myLibrary.sourcekitd_request_dictionary_create(keys, values, size); }
  void sourcekitd_request_dictionary_set_uid(Pointer dict, Pointer key, Pointer uid) { myLibrary.sourcekitd_request_dictionary_set_uid(dict, key, uid); }
  void sourcekitd_request_dictionary_set_int64(Pointer dict, Pointer key, long val) { myLibrary.sourcekitd_request_dictionary_set_int64(dict, key, val); }
  void sourcekitd_request_dictionary_set_string(Pointer dict, Pointer key, String string) { myLibrary.sourcekitd_request_dictionary_set_string(dict, key, string); }
  void sourcekitd_request_dictionary_set_value(Pointer dict, Pointer key, Pointer value) { myLibrary.sourcekitd_request_dictionary_set_value(dict, key, value); }
  Pointer sourcekitd_send_request_sync(Pointer req) { return myLibrary.sourcekitd_send_request_sync(req); }
  int sourcekitd_response_is_error(Pointer obj) { return myLibrary.sourcekitd_response_is_error(obj); }
  int sourcekitd_response_error_get_kind(Pointer err) { return myLibrary.sourcekitd_response_error_get_kind(err); }
  String sourcekitd_response_error_get_description(Pointer err) { return myLibrary.sourcekitd_response_error_get_description(err); }
  void sourcekitd_request_release(Pointer req) { myLibrary.sourcekitd_request_release(req); }
  void sourcekitd_response_dispose(Pointer obj) { myLibrary.sourcekitd_response_dispose(obj); }

  /**
   * ret is the output array for the response's variant words, the same three-long shape as
   * sourcekitd_variant_t.data; the helper is given the resolved SourceKit function to call.
   */
  void wrapped_sourcekitd_response_get_value(Pointer response, long[] ret) {
    lib.wrapped_sourcekitd_response_get_value(getWrappedFunction("wrapped_sourcekitd_response_get_value"), response, ret);
  }
  int wrapped_sourcekitd_variant_get_type(long data0, long data1, long data2) {
    return lib.wrapped_sourcekitd_variant_get_type(getWrappedFunction("wrapped_sourcekitd_variant_get_type"), data0, data1, data2);
  }
  /**
   * The applier is invoked from native code during this call, once per dictionary entry, with the
   * arguments described on its interface.
   */
  int wrapped_sourcekitd_variant_dictionary_apply(long data0, long data1, long data2, wrapped_sourcekitd_variant_dictionary_applier_f_t applier) {
    return lib.wrapped_sourcekitd_variant_dictionary_apply(getWrappedFunction("wrapped_sourcekitd_variant_dictionary_apply"), data0, data1, data2, applier);
  }
  @Nullable String wrapped_sourcekitd_variant_dictionary_get_string(long data0, long data1, long data2, Pointer key) {
    return lib.wrapped_sourcekitd_variant_dictionary_get_string(getWrappedFunction("wrapped_sourcekitd_variant_dictionary_get_string"), data0, data1, data2, key);
  }
  size_t wrapped_sourcekitd_variant_array_get_count(long data0, long data1, long data2) {
    return lib.wrapped_sourcekitd_variant_array_get_count(getWrappedFunction("wrapped_sourcekitd_variant_array_get_count"), data0, data1, data2);
  }
  /**
   * index is a size_t, like the count from wrapped_sourcekitd_variant_array_get_count, and the
   * element's words are written into ret.
   */
  void wrapped_sourcekitd_variant_array_get_value(long data0, long data1, long data2, size_t index, long[] ret) {
    lib.wrapped_sourcekitd_variant_array_get_value(getWrappedFunction("wrapped_sourcekitd_variant_array_get_value"), data0, data1, data2, index, ret);
  }
  int wrapped_sourcekitd_variant_bool_get_value(long data0, long data1, long data2) {
    return lib.wrapped_sourcekitd_variant_bool_get_value(getWrappedFunction("wrapped_sourcekitd_variant_bool_get_value"), data0, data1, data2);
  }
  long wrapped_sourcekitd_variant_int64_get_value(long data0, long data1, long data2) {
    return lib.wrapped_sourcekitd_variant_int64_get_value(getWrappedFunction("wrapped_sourcekitd_variant_int64_get_value"), data0, data1, data2);
  }
  String wrapped_sourcekitd_variant_string_get_ptr(long data0, long data1, long data2) {
    return lib.wrapped_sourcekitd_variant_string_get_ptr(getWrappedFunction("wrapped_sourcekitd_variant_string_get_ptr"), data0, data1, data2);
  }
  Pointer wrapped_sourcekitd_variant_uid_get_value(long data0, long data1, long data2) {
    return lib.wrapped_sourcekitd_variant_uid_get_value(getWrappedFunction("wrapped_sourcekitd_variant_uid_get_value"), data0, data1, data2);
  }
  /**
   * Hands the helper ten resolved SourceKit functions at once so it can walk the whole variant
   * natively and return a pointer to the resulting bytes; the argument order must match the
   * helper's parameter order, because nothing checks it by name.
   */
  Pointer get_completion_result_bytes(long data0, long data1, long data2) {
    return lib.get_completion_result_bytes(
      getWrappedFunction("wrapped_sourcekitd_variant_get_type"),
      getWrappedFunction("wrapped_sourcekitd_variant_dictionary_get_string"),
      getWrappedFunction("wrapped_sourcekitd_variant_array_get_count"),
      getWrappedFunction("wrapped_sourcekitd_variant_array_get_value"),
      getWrappedFunction("wrapped_sourcekitd_variant_bool_get_value"),
      getWrappedFunction("wrapped_sourcekitd_variant_int64_get_value"),
      getWrappedFunction("wrapped_sourcekitd_variant_string_get_ptr"),
      getWrappedFunction("wrapped_sourcekitd_variant_uid_get_value"),
      getWrappedFunction("wrapped_sourcekitd_uid_get_string_ptr"),
      getWrappedFunction("wrapped_sourcekitd_variant_dictionary_apply"),
      data0, data1, data2
    );
  }
}
