/*
 * Loads the sourcekitd native library through JNA and exposes its C API as package-private Java
 * methods. Functions that take plain pointers and scalars go through the SourceKitInterface proxy.
 * Functions that take or return a variant by value go through static natives in SKWrapper,
 * registered from libSKWrapper. Each of these receives the real sourcekitd Function plus the
 * variant's three words as longs. getInstance loads the library and digs the NativeLibrary out of
 * JNA's proxy handler, and the constructor resolves one Function per wrapped_ method. Each wrapper
 * later finds its Function by reading its own name from the call stack.
 */
package com.jetbrains.swift.sourcekitd;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.ipcUtils.POSIXLibHandle;
import com.jetbrains.swift.libraries.SwiftPathManager;
import com.sun.jna.Callback;
import com.sun.jna.Function;
import com.sun.jna.IntegerType;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SourceKitFramework {
  /**
   * Load options for Native.loadLibrary: the open-flags entry ORs 1 with RTLD_LOCAL, so the
   * library's symbols stay private to its own handle.
   */
  private static final Map<String, Object> OPEN_FLAGS = ContainerUtil.newHashMap(Pair.create("open-flags", 1 | POSIXLibHandle.RTLD_LOCAL));
  private final SourceKitInterface myLibrary;
  /**
   * Keys are SKWrapper method names with the wrapped_ prefix; values are the sourcekitd symbols
   * named without it. The map is filled once in the constructor and only read afterwards.
   */
  private final Map<String, Function> myWrappedFunctions;

  private SourceKitFramework(@NotNull SourceKitInterface sourceKitInterface, @NotNull NativeLibrary nativeLibrary) {
    myWrappedFunctions = new HashMap<>();
    myLibrary = sourceKitInterface;
    // Reflects over SKWrapper's declared methods, so wrapped_sourcekitd_variant_get_type resolves
    // sourcekitd_variant_get_type; if a symbol is absent, getFunction throws and construction
    // fails.
    for (Method m : SKWrapper.class.getDeclaredMethods()) {
      if (m.getName().startsWith("wrapped_sourcekitd_")) {
        final Function f = nativeLibrary.getFunction(m.getName().replace("wrapped_", ""));
        myWrappedFunctions.put(m.getName(), f);
      }
    }
  }

  /**
   * Static and synchronized, yet it loads the library and builds a new instance on every call
   * instead of caching one; a reflective failure is logged and then surfaces as
   * IllegalStateException naming the path.
   */
  @NotNull
  public static synchronized SourceKitFramework getInstance(@NotNull String frameworkPath) {
    final Logger LOG = SourceKitService.Companion.getLOG();
    // init sourcekit.framework
    final SourceKitInterface library = Native.loadLibrary(frameworkPath, SourceKitInterface.class, OPEN_FLAGS);
    // the JNA proxy handler holds the loaded NativeLibrary
    final InvocationHandler invocationHandler = Proxy.getInvocationHandler(library);
    // Checks that the proxy's handler is JNA's Library.Handler, whose getNativeLibrary method is
    // called reflectively below; any other handler class makes getDeclaredMethod throw, ending in
    // the exception after the catch.
    LOG.assertTrue(invocationHandler.getClass().getName().equals("com.sun.jna.Library$Handler"));
    try {
      final Method getNativeLibrary = invocationHandler.getClass().getDeclaredMethod("getNativeLibrary");
      final NativeLibrary nativeLibrary = (NativeLibrary)getNativeLibrary.invoke(invocationHandler);
      return new SourceKitFramework(library, nativeLibrary);
    } catch (ReflectiveOperationException e) {
      LOG.error(e);
    }
    // Reached only when the reflective lookup or invoke threw, because the try block otherwise
    // returns.
    throw new IllegalStateException("Failed to load SourceKit framework: " + frameworkPath);
  }

  /**
   * Maps C size_t at the platform's width from Native.SIZE_T_SIZE, so counts and indexes passed to
   * sourcekitd match the native ABI.
   */
  public static class size_t extends IntegerType {
    public size_t() {this(0L);}
    public size_t(long value) {
      super(Native.SIZE_T_SIZE, value);
    }
  }

  /**
   * Holds a by-value variant as three 64-bit words, the same layout the wrapped methods receive as
   * arg1, arg2 and arg3.
   */
  public static class sourcekitd_variant_t {
    public long[] data = new long[3];
    public sourcekitd_variant_t() {
    }
    public sourcekitd_variant_t(long data0, long data1, long data2) {
      data = new long[]{data0, data1, data2};
    }
  }

  /**
   * Methods from here to sourcekitd_response_dispose forward straight to the JNA proxy; requests
   * made by the create calls are freed with sourcekitd_request_release, and responses from the
   * send call are freed with sourcekitd_response_dispose.
   */
  void sourcekitd_initialize() {
    myLibrary.sourcekitd_initialize();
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

  /**
   * Blocks the calling thread until sourcekitd returns a response handle, which may be an error
   * response to test with sourcekitd_response_is_error.
   */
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

  /**
   * The static initializer registers these natives from libSKWrapper, located via
   * SwiftPathManager, on the first use of SKWrapper. Each native takes the target sourcekitd
   * Function first so the helper library can call it with the variant passed by value.
   */
  private static class SKWrapper {
    static {
      Native.register(SwiftPathManager.getInstance().getLibPath("libSKWrapper"));
    }

    /**
     * Writes the response's top-level variant into ret as three words, which callers then pass
     * back as arg1..arg3 to the variant methods.
     */
    static native void wrapped_sourcekitd_response_get_value(Function f, Pointer resp, long[] ret);

    static native int wrapped_sourcekitd_variant_get_type(Function f, long arg1, long arg2, long arg3);

    /**
     * Calls applier once per dictionary entry with the key and the value's three words.
     */
    static native int wrapped_sourcekitd_variant_dictionary_apply(Function f, long arg1, long arg2, long arg3, wrapped_sourcekitd_variant_dictionary_applier_f_t applier);

    @Nullable
    static native String wrapped_sourcekitd_variant_dictionary_get_string(Function f, long arg1, long arg2, long arg3, Pointer key);

    static native size_t wrapped_sourcekitd_variant_array_get_count(Function f, long arg1, long arg2, long arg3);

    /**
     * Like response_get_value, this fills ret with the three words of the element at index.
     */
    static native void wrapped_sourcekitd_variant_array_get_value(Function f, long arg1, long arg2, long arg3, size_t index, long[] ret);

    static native int wrapped_sourcekitd_variant_bool_get_value(Function f, long arg1, long arg2, long arg3);

    static native long wrapped_sourcekitd_variant_int64_get_value(Function f, long arg1, long arg2, long arg3);

    static native String wrapped_sourcekitd_variant_string_get_ptr(Function f, long arg1, long arg2, long arg3);

    static native Pointer wrapped_sourcekitd_variant_uid_get_value(Function f, long arg1, long arg2, long arg3);
  }

  /**
   * Each wrapper must keep the exact name of its SKWrapper counterpart and call getWrappedFunction
   * itself, because the lookup uses this method's name from the stack.
   */
  void wrapped_sourcekitd_response_get_value(Pointer resp, long[] ret) {
    SKWrapper.wrapped_sourcekitd_response_get_value(getWrappedFunction(), resp, ret);
  }

  int wrapped_sourcekitd_variant_get_type(long arg1, long arg2, long arg3) {
    return SKWrapper.wrapped_sourcekitd_variant_get_type(getWrappedFunction(), arg1, arg2, arg3);
  }

  int wrapped_sourcekitd_variant_dictionary_apply(long arg1, long arg2, long arg3, wrapped_sourcekitd_variant_dictionary_applier_f_t applier) {
    return SKWrapper.wrapped_sourcekitd_variant_dictionary_apply(getWrappedFunction(), arg1, arg2, arg3, applier);
  }

  @Nullable
  String wrapped_sourcekitd_variant_dictionary_get_string(long arg1, long arg2, long arg3, Pointer key) {
    return SKWrapper.wrapped_sourcekitd_variant_dictionary_get_string(getWrappedFunction(), arg1, arg2, arg3, key);
  }

  size_t wrapped_sourcekitd_variant_array_get_count(long arg1, long arg2, long arg3) {
    return SKWrapper.wrapped_sourcekitd_variant_array_get_count(getWrappedFunction(), arg1, arg2, arg3);
  }

  void wrapped_sourcekitd_variant_array_get_value(long arg1, long arg2, long arg3, size_t index, long[] ret) {
    SKWrapper.wrapped_sourcekitd_variant_array_get_value(getWrappedFunction(), arg1, arg2, arg3, index, ret);
  }

  int wrapped_sourcekitd_variant_bool_get_value(long arg1, long arg2, long arg3) {
    return SKWrapper.wrapped_sourcekitd_variant_bool_get_value(getWrappedFunction(), arg1, arg2, arg3);
  }

  long wrapped_sourcekitd_variant_int64_get_value(long arg1, long arg2, long arg3) {
    return SKWrapper.wrapped_sourcekitd_variant_int64_get_value(getWrappedFunction(), arg1, arg2, arg3);
  }

  String wrapped_sourcekitd_variant_string_get_ptr(long arg1, long arg2, long arg3) {
    return SKWrapper.wrapped_sourcekitd_variant_string_get_ptr(getWrappedFunction(), arg1, arg2, arg3);
  }

  Pointer wrapped_sourcekitd_variant_uid_get_value(long arg1, long arg2, long arg3) {
    return SKWrapper.wrapped_sourcekitd_variant_uid_get_value(getWrappedFunction(), arg1, arg2, arg3);
  }

  // looks up the native function by the name of the calling wrapper method
  @NotNull
  private Function getWrappedFunction() {
    // Stack element 0 is getStackTrace, 1 is this method and 2 is the calling wrapper, for example
    // wrapped_sourcekitd_variant_get_type; a caller name missing from the map returns null.
    final Function result = myWrappedFunctions.get(Thread.currentThread().getStackTrace()[2].getMethodName());
    return result;
  }

  /**
   * JNA binds each method here to the sourcekitd symbol of the same name, and String results are
   * converted from the returned C strings.
   */
  private interface SourceKitInterface extends Library {
    void sourcekitd_initialize();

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

  /**
   * Values compared against the result of sourcekitd_response_error_get_kind.
   */
  public interface sourcekitd_error_t {
    int SOURCEKITD_ERROR_CONNECTION_INTERRUPTED = 1;
    int SOURCEKITD_ERROR_REQUEST_INVALID = 2;
    int SOURCEKITD_ERROR_REQUEST_FAILED = 3;
    int SOURCEKITD_ERROR_REQUEST_CANCELLED = 4;
  }

  /**
   * Called from native code for each dictionary entry; the boolean result is passed back to the
   * native apply loop.
   */
  interface wrapped_sourcekitd_variant_dictionary_applier_f_t extends Callback {
    boolean invoke(Pointer key, long arg1, long arg2, long arg3);
  }

  /**
   * Type codes returned by wrapped_sourcekitd_variant_get_type, used to pick which typed getter
   * reads a variant.
   */
  interface sourcekitd_variant_type_t {
    int SOURCEKITD_VARIANT_TYPE_NULL = 0;
    int SOURCEKITD_VARIANT_TYPE_DICTIONARY = 1;
    int SOURCEKITD_VARIANT_TYPE_ARRAY = 2;
    int SOURCEKITD_VARIANT_TYPE_INT64 = 3;
    int SOURCEKITD_VARIANT_TYPE_STRING = 4;
    int SOURCEKITD_VARIANT_TYPE_UID = 5;
    int SOURCEKITD_VARIANT_TYPE_BOOL = 6;
  }
}
