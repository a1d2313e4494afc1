/*
 * Exposes the sourcekitd C API to Java through JNA by two routes. Plain calls that take and return
 * pointers, strings and integers go through the SourceKitInterface proxy built by getInstance.
 * That proxy is loaded from the given framework or, in out-of-process mode, from a client library
 * that getInstance first configures through cidr_configure. Calls on variants, which travel as
 * three 64-bit words, go through SKWrapper native helpers in a separate wrapper library. Each
 * helper receives the address of the matching sourcekitd function, which the constructor resolves
 * from the same loaded library and keeps by name. The constructor is private, so getInstance is
 * the only way to build an instance, and the proxy and the resolved functions come from one
 * library.
 */
package com.jetbrains.swift.sourcekitd.wrapper;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.containers.ContainerUtil;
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
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Java equivalent (bindings) to SourceKit.framework methods.
 */
@SuppressWarnings({"PointlessStaticModifier", "OverlyBroadThrowsClause", "StructuralWrapper"})
public final class SourceKitFramework {

  // These are dlopen flags: lazy symbol binding plus RTLD_LOCAL, which is 0x4 on macOS and 0 on
  // Linux. The combined value is therefore 0x5 on macOS and 0x1 elsewhere.
  private static final int RTLD_LAZY = 0x1;
  private static final int RTLD_LOCAL = SystemInfo.isMac ? 0x4 : 0;

  // Windows does not load libraries with dlopen, so no open flags are passed there. Elsewhere the
  // map hands JNA the combined flags under OPTION_OPEN_FLAGS.
  private static final Map<String, Object> OPEN_FLAGS = SystemInfo.isWindows ? Collections.emptyMap() :
                                                        ContainerUtil.newHashMap(Pair.create(Library.OPTION_OPEN_FLAGS, RTLD_LAZY | RTLD_LOCAL));

  // An integer whose width is Native.SIZE_T_SIZE bytes, for example 8 in a 64-bit process. This
  // lets counts and indices passed to native size_t parameters match the platform width.
  public static class size_t extends IntegerType {
    public size_t() {
      this(0);
    }

    public size_t(long value) {
      super(Native.SIZE_T_SIZE, value);
    }

  }

  public static class sourcekitd_variant_t {

    /**
     * Holds the three words of a variant, the same values the wrapped methods below take as data0,
     * data1 and data2. The default constructor leaves all three at zero.
     */
    public long[] data = new long[3];

    public sourcekitd_variant_t() {
    }

    public sourcekitd_variant_t(long data0, long data1, long data2) {
      this.data = new long[]{data0, data1, data2};
    }

  }

  // Each constant is one more than the line above, so NULL through BOOL run from 0 to 6. Inserting
  // or reordering a line shifts every later value.
  interface sourcekitd_variant_type_t {
    int SOURCEKITD_VARIANT_TYPE_NULL = 0;
    int SOURCEKITD_VARIANT_TYPE_DICTIONARY = SOURCEKITD_VARIANT_TYPE_NULL + 1;
    int SOURCEKITD_VARIANT_TYPE_ARRAY = SOURCEKITD_VARIANT_TYPE_DICTIONARY + 1;
    int SOURCEKITD_VARIANT_TYPE_INT64 = SOURCEKITD_VARIANT_TYPE_ARRAY + 1;
    int SOURCEKITD_VARIANT_TYPE_STRING = SOURCEKITD_VARIANT_TYPE_INT64 + 1;
    int SOURCEKITD_VARIANT_TYPE_UID = SOURCEKITD_VARIANT_TYPE_STRING + 1;
    int SOURCEKITD_VARIANT_TYPE_BOOL = SOURCEKITD_VARIANT_TYPE_UID + 1;
  }

  // These are chained the same way but start at 1, so the four kinds run from 1 to 4 and no kind
  // is 0.
  public interface sourcekitd_error_t {
    int SOURCEKITD_ERROR_CONNECTION_INTERRUPTED = 1;
    int SOURCEKITD_ERROR_REQUEST_INVALID = SOURCEKITD_ERROR_CONNECTION_INTERRUPTED + 1;
    int SOURCEKITD_ERROR_REQUEST_FAILED = SOURCEKITD_ERROR_REQUEST_INVALID + 1;
    int SOURCEKITD_ERROR_REQUEST_CANCELLED = SOURCEKITD_ERROR_REQUEST_FAILED + 1;
  }

  // A JNA callback handed to wrapped_sourcekitd_variant_dictionary_apply; native code calls invoke
  // with a key pointer and a value's three words, and the boolean goes back as the callback's
  // result. JNA frees a callback's native stub once its Java object is collected, so the object
  // must stay strongly reachable while native code may call it.
  interface wrapped_sourcekitd_variant_dictionary_applier_f_t extends Callback {
    boolean invoke(Pointer key, long data0, long data1, long data2);
  }

  // JNA binds each method to the exported symbol of the same name. Renaming a method or changing
  // its parameter types breaks the binding, and size_t arguments depend on the class above for
  // their width.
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

    void sourcekitd_response_dispose(Pointer resp);
  }

  private final SourceKitInterface myLibrary;
  // Keyed by SKWrapper method name, such as wrapped_sourcekitd_variant_get_type. Each value is the
  // native sourcekitd function whose name lacks the wrapped_ prefix.
  private final Map<String, Function> myWrappedFunctions = new HashMap<>();

  private SourceKitFramework(@NotNull SourceKitInterface sourceKitInterface, @NotNull NativeLibrary nativeLibrary) {
    myLibrary = sourceKitInterface;
    // Reflecting over declared methods does not initialize SKWrapper, so its static block
    // registers the wrapper library only later, on the first call to one of its native methods.
    for (Method m : SKWrapper.class.getDeclaredMethods()) {
      @NonNls String name = m.getName();
      // Only prefixed methods are resolved, so get_completion_result_bytes is skipped and gets no
      // map entry.
      if (name.startsWith("wrapped_sourcekitd_")) {
        // Stripping the prefix gives the real symbol; for example,
        // wrapped_sourcekitd_variant_get_type becomes sourcekitd_variant_get_type. getFunction
        // throws when the library lacks the symbol, so every prefixed method needs an exported
        // match.
        Function f = nativeLibrary.getFunction(name.replace("wrapped_", ""));
        myWrappedFunctions.put(name, f);
      }
    }
  }

  // Loads the library again on each call and caches nothing. The method is synchronized, so two
  // callers never run the load and configure steps at the same time.
  @NotNull
  public static synchronized SourceKitFramework getInstance(@NotNull String frameworkPath) {
    Logger LOG = SourceKitService.Companion.getLOG();
    // In out-of-process mode the proxy binds the client library instead of the framework.
    // frameworkPath then reaches the native side only as an argument of cidr_configure.
    String sourceKitInterfacePath = SourceKitServiceManager.isOutOfProcess() ? CidrNativeLibraryPaths.libSKClient.getPath() : frameworkPath;
    SourceKitInterface library = (SourceKitInterface)Native.load(sourceKitInterfacePath, SourceKitInterface.class, OPEN_FLAGS);
    InvocationHandler invocationHandler = Proxy.getInvocationHandler(library);
    // getNativeLibrary is looked up by name on the handler's class. This assertion therefore logs
    // an error if JNA returned some other handler type, before the reflective lookup fails.
    LOG.assertTrue(invocationHandler.getClass().getName().equals("com.sun.jna.Library$Handler"));
    try {
      Method getNativeLibrary = invocationHandler.getClass().getDeclaredMethod("getNativeLibrary");
      // Using the handler's own NativeLibrary means cidr_configure and the wrapped functions are
      // resolved from the very library the proxy calls, which is the client library in
      // out-of-process mode.
      NativeLibrary nativeLibrary = (NativeLibrary)getNativeLibrary.invoke(invocationHandler);
      if (SourceKitServiceManager.isOutOfProcess()) {
        String serverPath = CidrNativeLibraryPaths.SKServer.getPath();
        String terminationHandlerPath = CidrNativeLibraryPaths.SKTerminationHandler.getPath();
        // createTempDirectory makes a fresh directory on every call, so repeated getInstance calls
        // never share a FIFO path.
        File fifoDir = FileUtil.createTempDirectory("cidr", "SourceKit");
        // The random int may be negative, giving a name like fifo-42 or fifo--42. The canonical
        // path resolves symlinks in the temp location, so the native side receives an absolute,
        // resolved path.
        String fifoPath = new File(fifoDir, "fifo" + new Random().nextInt()).getCanonicalPath();
        Function configure = nativeLibrary.getFunction("cidr_configure");
        // The argument order is server, termination handler, framework, then FIFO path. This runs
        // before the constructor resolves any wrapped function from the same library.
        configure.invoke(new String[]{serverPath, terminationHandlerPath, frameworkPath, fifoPath});
      }
      return new SourceKitFramework(library, nativeLibrary);
    }
    catch (ReflectiveOperationException | IOException e) {
      LOG.error(e);
      throw new IllegalStateException(e);
    }
  }

  @NotNull
  private Function getWrappedFunction(@NonNls @NotNull String name) {
    Function function = myWrappedFunctions.get(name);
    return function;
  }

  // This method and the others through sourcekitd_response_dispose forward their arguments
  // unchanged to the JNA proxy, adding no checks or locking of their own.
  void sourcekitd_initialize() {
    myLibrary.sourcekitd_initialize();
  }

  void sourcekitd_shutdown() {
    myLibrary.sourcekitd_shutdown();
  }

  void sourcekitd_set_notification_handler(Pointer receiver) {
    myLibrary.sourcekitd_set_notification_handler(receiver);
  }

  String sourcekitd_uid_get_string_ptr(Pointer uid) {
    return myLibrary.sourcekitd_uid_get_string_ptr(uid);
  }

  Pointer sourcekitd_uid_get_from_cstr(String string) {
    return myLibrary.sourcekitd_uid_get_from_cstr(string);
  }

  Pointer sourcekitd_request_array_create(Pointer objects, size_t count) {
    return myLibrary.sourcekitd_request_array_create(objects, count);
  }

  Pointer sourcekitd_request_string_create(String string) {
    return myLibrary.sourcekitd_request_string_create(string);
  }

  Pointer sourcekitd_request_dictionary_create(Pointer keys, Pointer values, size_t size) {
    return myLibrary.sourcekitd_request_dictionary_create(keys, values, size);
  }

  void sourcekitd_request_dictionary_set_uid(Pointer dict, Pointer key, Pointer uid) {
    myLibrary.sourcekitd_request_dictionary_set_uid(dict, key, uid);
  }

  void sourcekitd_request_dictionary_set_int64(Pointer dict, Pointer key, long val) {
    myLibrary.sourcekitd_request_dictionary_set_int64(dict, key, val);
  }

  void sourcekitd_request_dictionary_set_string(Pointer dict, Pointer key, String string) {
    myLibrary.sourcekitd_request_dictionary_set_string(dict, key, string);
  }

  void sourcekitd_request_dictionary_set_value(Pointer dict, Pointer key, Pointer value) {
    myLibrary.sourcekitd_request_dictionary_set_value(dict, key, value);
  }

  // The call does not return until a response pointer is available. sourcekitd_response_is_error
  // and the error getters below take that pointer.
  Pointer sourcekitd_send_request_sync(Pointer req) {
    return myLibrary.sourcekitd_send_request_sync(req);
  }

  int sourcekitd_response_is_error(Pointer obj) {
    return myLibrary.sourcekitd_response_is_error(obj);
  }

  int sourcekitd_response_error_get_kind(Pointer err) {
    return myLibrary.sourcekitd_response_error_get_kind(err);
  }

  String sourcekitd_response_error_get_description(Pointer err) {
    return myLibrary.sourcekitd_response_error_get_description(err);
  }

  void sourcekitd_request_release(Pointer req) {
    myLibrary.sourcekitd_request_release(req);
  }

  void sourcekitd_response_dispose(Pointer resp) {
    myLibrary.sourcekitd_response_dispose(resp);
  }

  // Directly mapped natives from the wrapper library. Each takes the sourcekitd function to call
  // as a Function first argument, followed by a variant's three words where a variant is needed.
  private static class SKWrapper {

    static {
      // Runs once, when the class is initialized, binding every native method of this class to
      // libSKWrapper before any of them executes.
      Native.register(CidrNativeLibraryPaths.libSKWrapper.getPath());
    }

    /**
     * The method is void and returns its result through the ret array. JNA copies a primitive
     * array to native memory and back around the call, so ret holds what the helper wrote once the
     * call returns.
     */
    static native void wrapped_sourcekitd_response_get_value(Function getValueFn, Pointer resp,
                                                             long[] ret);

    static native int wrapped_sourcekitd_variant_get_type(Function getTypeFn, long data0, long data1,
                                                          long data2);

    static native int wrapped_sourcekitd_variant_dictionary_apply(Function dictionaryApplyFn, long data0, long data1,
                                                                  long data2,
                                                                  wrapped_sourcekitd_variant_dictionary_applier_f_t applier);

    @Nullable
    static native String wrapped_sourcekitd_variant_dictionary_get_string(Function getStringValueFn,
                                                                          long data0, long data1,
                                                                          long data2, Pointer key);

    static native size_t wrapped_sourcekitd_variant_array_get_count(Function getCountFn,
                                                                                      long data0,
                                                                                      long data1,
                                                                                      long data2);

    static native void wrapped_sourcekitd_variant_array_get_value(Function getValueFn,
                                                                  long data0, long data1,
                                                                  long data2, size_t index,
                                                                  long[] ret);

    static native int wrapped_sourcekitd_variant_bool_get_value(Function getBoolValueFn, long data0,
                                                                long data1, long data2);

    static native long wrapped_sourcekitd_variant_int64_get_value(Function getInt64ValueFn,
                                                                  long data0, long data1,
                                                                  long data2);

    static native String wrapped_sourcekitd_variant_string_get_ptr(Function getStringPtrFn,
                                                                   long data0, long data1, long data2);

    static native Pointer wrapped_sourcekitd_variant_uid_get_value(Function getUidValueFn,
                                                                   long data0, long data1,
                                                                   long data2);

    static native String wrapped_sourcekitd_uid_get_string_ptr(Function getUidStringPtrFn,
                                                               Pointer uid);

    /**
     * Takes ten function addresses in a fixed order. All ten share the Function type, so swapping
     * two still compiles but makes the native code call the wrong sourcekitd function.
     */
    static native Pointer get_completion_result_bytes(Function getTypeFn,
                                                   Function getDictionaryStringFn,
                                                   Function getCountFn,
                                                   Function getValueFn,
                                                   Function getBoolValueFn,
                                                   Function getInt64ValueFn,
                                                   Function getStringPtrFn,
                                                   Function getUidValueFn,
                                                   Function getUidStringPtrFn,
                                                   Function dictionaryApplyFn,
                                                   long data0,
                                                   long data1,
                                                   long data2);
  }

  // Each method from here on looks up a function under its own name and forwards its arguments to
  // the SKWrapper native of the same name. The string literal must therefore equal the method name
  // exactly.
  void wrapped_sourcekitd_response_get_value(Pointer resp, long[] ret) {
    SKWrapper.wrapped_sourcekitd_response_get_value(getWrappedFunction("wrapped_sourcekitd_response_get_value"), resp, ret);
  }

  int wrapped_sourcekitd_variant_get_type(long data0, long data1, long data2) {
    return SKWrapper.wrapped_sourcekitd_variant_get_type(getWrappedFunction("wrapped_sourcekitd_variant_get_type"), data0, data1, data2);
  }

  // The applier is called back from native code during this call and must not be collected before
  // the call returns.
  int wrapped_sourcekitd_variant_dictionary_apply(long data0, long data1, long data2,
                                                  wrapped_sourcekitd_variant_dictionary_applier_f_t applier) {
    return SKWrapper.wrapped_sourcekitd_variant_dictionary_apply(getWrappedFunction("wrapped_sourcekitd_variant_dictionary_apply"), data0, data1,
                                                                 data2, applier);
  }

  @Nullable
  String wrapped_sourcekitd_variant_dictionary_get_string(long data0, long data1, long data2, Pointer key) {
    return SKWrapper.wrapped_sourcekitd_variant_dictionary_get_string(getWrappedFunction("wrapped_sourcekitd_variant_dictionary_get_string"), data0,
                                                                      data1,
                                                                      data2, key);
  }

  // The count comes back as size_t, so its width follows the platform and callers convert it to a
  // Java number themselves.
  size_t wrapped_sourcekitd_variant_array_get_count(long data0, long data1, long data2) {
    return SKWrapper.wrapped_sourcekitd_variant_array_get_count(getWrappedFunction("wrapped_sourcekitd_variant_array_get_count"), data0, data1, data2);
  }

  // The index is a size_t like the count above; the element's words come back in ret rather than
  // as a return value.
  void wrapped_sourcekitd_variant_array_get_value(long data0, long data1, long data2, size_t index, long[] ret) {
    SKWrapper.wrapped_sourcekitd_variant_array_get_value(getWrappedFunction("wrapped_sourcekitd_variant_array_get_value"), data0, data1, data2, index, ret);
  }

  int wrapped_sourcekitd_variant_bool_get_value(long data0, long data1, long data2) {
    return SKWrapper.wrapped_sourcekitd_variant_bool_get_value(getWrappedFunction("wrapped_sourcekitd_variant_bool_get_value"), data0, data1, data2);
  }

  long wrapped_sourcekitd_variant_int64_get_value(long data0, long data1, long data2) {
    return SKWrapper.wrapped_sourcekitd_variant_int64_get_value(getWrappedFunction("wrapped_sourcekitd_variant_int64_get_value"), data0, data1, data2);
  }

  String wrapped_sourcekitd_variant_string_get_ptr(long data0, long data1, long data2) {
    return SKWrapper.wrapped_sourcekitd_variant_string_get_ptr(getWrappedFunction("wrapped_sourcekitd_variant_string_get_ptr"), data0, data1, data2);
  }

  Pointer wrapped_sourcekitd_variant_uid_get_value(long data0, long data1, long data2) {
    return SKWrapper.wrapped_sourcekitd_variant_uid_get_value(getWrappedFunction("wrapped_sourcekitd_variant_uid_get_value"), data0, data1, data2);
  }

  // Passes the functions in the order SKWrapper declares them: type, dictionary string, array
  // count, array value, bool, int64, string, UID value, UID string, then dictionary apply. All ten
  // come from the map filled by the constructor.
  Pointer get_completion_result_bytes(long data0, long data1, long data2) {
    return SKWrapper.get_completion_result_bytes(getWrappedFunction("wrapped_sourcekitd_variant_get_type"),
                                              getWrappedFunction("wrapped_sourcekitd_variant_dictionary_get_string"),
                                              getWrappedFunction("wrapped_sourcekitd_variant_array_get_count"),
                                              getWrappedFunction("wrapped_sourcekitd_variant_array_get_value"),
                                              getWrappedFunction("wrapped_sourcekitd_variant_bool_get_value"),
                                              getWrappedFunction("wrapped_sourcekitd_variant_int64_get_value"),
                                              getWrappedFunction("wrapped_sourcekitd_variant_string_get_ptr"),
                                              getWrappedFunction("wrapped_sourcekitd_variant_uid_get_value"),
                                              getWrappedFunction("wrapped_sourcekitd_uid_get_string_ptr"),
                                              getWrappedFunction("wrapped_sourcekitd_variant_dictionary_apply"),
                                              data0, data1, data2);
  }
}
