// Stand-in for the native service (the Objective-C runtime reached through the platform's Foundation bridge):
// an in-memory object table. Strings, numbers, arrays and dictionaries made here are kept as Java values; sending a
// selector to a dictionary reads the value under that key; class messages build arrays and numbers; notifications
// posted to a notification center are recorded; the classes of the symbol-lookup library (libjblookup) make lookups
// answering from symbol maps (JBLookupLibrary); text encodings map between NSStringEncoding numbers and charset names.
package com.intellij.ui.mac.foundation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class Foundation {
  private static final Map<ID, Object> ourObjects = new ConcurrentHashMap<>();
  private static final AtomicLong ourNextId = new AtomicLong(1);
  private static final List<Object[]> ourPostedNotifications = new CopyOnWriteArrayList<>();

  private Foundation() {
  }

  /**
   * Whether the folder at the path is a package (a bundle the system shows as one file), as the
   * workspace answers it: a folder whose extension is a bundle's (app, framework, bundle, ...).
   */
  public static boolean isPackageAtPath(String path) {
    java.io.File file = new java.io.File(path);
    if (!file.isDirectory()) return false;
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot > 0 && PACKAGE_EXTENSIONS.contains(name.substring(dot + 1));
  }

  private static final java.util.Set<String> PACKAGE_EXTENSIONS = java.util.Set.of(
    "app", "appex", "bundle", "framework", "xcframework", "plugin", "kext", "xcodeproj", "xcworkspace", "playground",
    "xcdatamodeld", "xcdatamodel", "xcmappingmodel", "rtfd", "pkg", "mlpackage");

  /** NSStringEncoding numbers (the Foundation constants) and the charsets they stand for. */
  private static final Map<Long, String> ENCODINGS = Map.of(
    1L, "US-ASCII", 3L, "EUC-JP", 4L, "UTF-8", 5L, "ISO-8859-1", 8L, "Shift_JIS", 10L, "UTF-16", 12L, "windows-1252",
    30L, "x-MacRoman", 0x90000100L, "UTF-16BE", 0x94000100L, "UTF-16LE");

  /** The charset name of an NSStringEncoding number; null where it names none. */
  public static String getEncodingName(long nsStringEncoding) {
    return ENCODINGS.get(nsStringEncoding);
  }

  /** The NSStringEncoding number of a charset (by any of its names); -1 where there is none. */
  public static long getEncodingCode(String encodingName) {
    for (Map.Entry<Long, String> each : ENCODINGS.entrySet()) {
      java.nio.charset.Charset charset = java.nio.charset.Charset.forName(each.getValue());
      if (charset.name().equalsIgnoreCase(encodingName) || charset.aliases().stream().anyMatch(encodingName::equalsIgnoreCase)) return each.getKey();
    }
    return -1;
  }

  /** Registers a Java value as an object of the fake runtime. */
  public static ID register(Object value) {
    if (value == null) return ID.NIL;
    ID id = new ID(ourNextId.getAndIncrement());
    ourObjects.put(id, value);
    return id;
  }

  /** The Java value behind an object id, or null for nil and unknown ids. */
  public static Object valueOf(ID id) {
    return id == null ? null : ourObjects.get(id);
  }

  public static ID nsString(String s) {
    return s == null ? ID.NIL : register(s);
  }

  public static String toStringViaUTF8(ID id) {
    Object value = valueOf(id);
    return value == null ? null : value.toString();
  }

  public static ID createDict(String[] keys, Object[] values) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) {
      Object v = values[i] instanceof ID ? valueOf((ID)values[i]) : values[i];
      map.put(keys[i], v);
    }
    return register(map);
  }

  public static ID invoke(ID receiver, String selector, Object... args) {
    Object target = valueOf(receiver);
    if (target instanceof Map<?, ?> map) {
      return wrap(map.get(selector));
    }
    if (target instanceof NotificationCenter && selector.startsWith("postNotificationName:")) {
      ourPostedNotifications.add(Arrays.stream(args).map(a -> a instanceof ID ? valueOf((ID)a) : a).toArray());
      return ID.NIL;
    }
    switch (selector) {
      case "retain":
        return target == null ? ID.NIL : receiver;
      case "release":
        return ID.NIL;
      case "isKindOfClass:":
        return ("class NSString".equals(valueOf((ID)args[0])) && target instanceof String) ? new ID(1) : ID.NIL;
      case "addObject:":
        if (target instanceof List<?>) ((List<Object>)target).add(args[0] instanceof ID ? valueOf((ID)args[0]) : args[0]);
        return ID.NIL;
      case "sourceInfoForCallable:offset:":
        return target instanceof JBLookupLibrary lookup
               ? nsString(lookup.sourceInfo(toStringViaUTF8((ID)args[0]), ((Number)args[1]).longValue()))
               : ID.NIL;
      default:
        return ID.NIL;
    }
  }

  /** Sends a selector made by {@link #createSelector}. */
  public static ID invoke(ID receiver, com.sun.jna.Pointer selector, Object... args) {
    return invoke(receiver, ourSelectorNames.get(com.sun.jna.Pointer.nativeValue(selector)), args);
  }

  public static ID invoke(String className, String selector, Object... args) {
    switch (selector) {
      case "defaultCenter":
        return register(new NotificationCenter(className));
      case "arrayWithObjects:": {
        List<Object> list = new ArrayList<>();
        for (Object a : args) {
          if (ID.NIL.equals(a)) break;
          list.add(a instanceof ID ? valueOf((ID)a) : a);
        }
        return register(list);
      }
      case "numberWithDouble:":
      case "numberWithInt:":
      case "numberWithLong:":
      case "numberWithBool:":
        return register(args[0]);
      case "array":
        return "NSMutableArray".equals(className) ? register(new ArrayList<>()) : ID.NIL;
      case "newLookupWithPaths:architectureId:": {
        List<String> paths = new ArrayList<>();
        if (valueOf((ID)args[0]) instanceof List<?> list) list.forEach(p -> paths.add(String.valueOf(p)));
        return "JBLServices".equals(className) ? register(new JBLookupLibrary(paths, toStringViaUTF8((ID)args[1]))) : ID.NIL;
      }
      default:
        return ID.NIL;
    }
  }

  public static ID invokeVarArg(String className, String selector, Object... args) {
    return invoke(className, selector, args);
  }

  public static ID safeInvoke(String className, String selector, Object... args) {
    return invoke(className, selector, args);
  }

  public static ID safeInvoke(ID receiver, String selector, Object... args) {
    return invoke(receiver, selector, args);
  }

  /** Hands the object to the current autorelease pool (nothing is released here). */
  public static ID autorelease(ID id) {
    return id;
  }

  /** A rectangle of the native view geometry. */
  public static class NSRect {
    public final double x, y, width, height;

    public NSRect(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }
  }

  private static ID wrap(Object value) {
    if (value == null) return ID.NIL;
    if (value instanceof Boolean b) return b ? new ID(1) : ID.NIL;
    if (value instanceof ID id) return id;
    return register(value);
  }

  private record NotificationCenter(String className) {
  }

  public static final class NSDictionary {
    private NSDictionary() {
    }

    public static Map<String, String> toStringMap(ID id) {
      Map<String, String> result = new LinkedHashMap<>();
      if (valueOf(id) instanceof Map<?, ?> map) {
        map.forEach((k, v) -> result.put(String.valueOf(k), String.valueOf(v)));
      }
      return result;
    }
  }

  public static final class NSAutoreleasePool {
    public NSAutoreleasePool() {
    }

    public void drain() {
    }
  }

  /** The full name of the user the host runs as (the account name on this host). */
  public static String fullUserName() {
    return System.getProperty("user.name", "");
  }

  /** Whether the file is a package, as {@link #isPackageAtPath(String)} answers for its path. */
  public static boolean isPackageAtPath(java.io.File file) {
    return isPackageAtPath(file.getPath());
  }

  public static ID cfRetain(ID id) {
    return id;
  }

  public static void cfRelease(ID... ids) {
  }

  private static final Map<String, ID> ourClasses = new ConcurrentHashMap<>();
  private static final Map<ID, Map<String, com.sun.jna.Callback>> ourMethods = new ConcurrentHashMap<>();

  /** The class object of a class name (made on first use). */
  public static ID getObjcClass(String className) {
    return ourClasses.computeIfAbsent(className, n -> register("class " + n));
  }

  /** A new class under the given name; methods and protocols are added before it is registered. */
  public static ID allocateObjcClassPair(ID superClass, String name) {
    return getObjcClass(name);
  }

  public static void registerObjcClassPair(ID cls) {
  }

  private static final Map<Long, String> ourSelectorNames = new ConcurrentHashMap<>();

  public static com.sun.jna.Pointer createSelector(String name) {
    ourSelectorNames.put(name.hashCode() & 0xffffffffL, name);
    return new com.sun.jna.Pointer(name.hashCode() & 0xffffffffL);
  }

  /** Adds a method implemented by a Java callback; false when the class already has that selector. */
  public static boolean addMethod(ID cls, com.sun.jna.Pointer selector, com.sun.jna.Callback impl, String types) {
    return ourMethods.computeIfAbsent(cls, c -> new ConcurrentHashMap<>()).putIfAbsent(String.valueOf(com.sun.jna.Pointer.nativeValue(selector)), impl) == null;
  }

  public static ID getProtocol(String name) {
    return getObjcClass("protocol " + name);
  }

  public static boolean addProtocol(ID cls, ID protocol) {
    return true;
  }

  public static boolean isNil(ID id) {
    return id == null || ID.NIL.equals(id);
  }

  /** The description of an NSError object (its Java value here). */
  public static String getNSErrorText(ID error) {
    Object value = valueOf(error);
    return value == null ? null : String.valueOf(value);
  }

  /** An NSArray of the given objects. */
  public static ID fillArray(Object[] objects) {
    List<Object> list = new ArrayList<>();
    for (Object o : objects) list.add(o instanceof ID id ? valueOf(id) : o);
    return register(list);
  }

  /** An NSData object: its bytes. */
  public static final class NSData {
    private final ID myId;

    public NSData(ID id) {
      myId = id;
    }

    public byte[] bytes() {
      Object value = valueOf(myId);
      if (value instanceof byte[] b) return b;
      if (value instanceof String s) return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
      return new byte[0];
    }

    public int length() {
      return bytes().length;
    }

    public java.awt.Image createImageFromBytes() {
      try {
        return javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes()));
      }
      catch (java.io.IOException e) {
        return null;
      }
    }
  }

  /** An NSArray object: its elements, each as an object id. */
  public static final class NSArray {
    private final List<?> myList;

    public NSArray(ID id) {
      myList = valueOf(id) instanceof List<?> l ? l : List.of();
    }

    public int count() {
      return myList.size();
    }

    public ID at(int index) {
      return wrap(myList.get(index));
    }

    public List<ID> getList() {
      List<ID> result = new ArrayList<>();
      for (int i = 0; i < count(); i++) result.add(at(i));
      return result;
    }
  }
}
