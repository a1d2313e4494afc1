// Stand-in for the C-family engine: an integer type with its name, size and sign.
package com.jetbrains.cidr.lang.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor;

public class OCIntType extends OCNumericType {
  public static final OCIntType CHAR = new OCIntType("char", 1, true);
  public static final OCIntType UNSIGNED_CHAR = new OCIntType("unsigned char", 1, false);
  public static final OCIntType SHORT = new OCIntType("short", 2, true);
  public static final OCIntType UNSIGNED_SHORT = new OCIntType("unsigned short", 2, false);
  public static final OCIntType INT = new OCIntType("int", 4, true);
  public static final OCIntType UNSIGNED_INT = new OCIntType("unsigned int", 4, false);
  public static final OCIntType LONG = new OCIntType("long", 8, true);
  public static final OCIntType UNSIGNED_LONG = new OCIntType("unsigned long", 8, false);
  public static final OCIntType LONG_LONG = new OCIntType("long long", 8, true);
  public static final OCIntType UNSIGNED_LONG_LONG = new OCIntType("unsigned long long", 8, false);
  public static final OCIntType INT128 = new OCIntType("__int128", 16, true);
  public static final OCIntType CHAR32 = new OCIntType("char32_t", 4, false);
  public static final OCIntType SCHAR = new OCIntType("signed char", 1, true);
  public static final OCIntType UCHAR = UNSIGNED_CHAR;
  public static final OCIntType USHORT = UNSIGNED_SHORT;
  public static final OCIntType UINT = UNSIGNED_INT;
  public static final OCIntType ULONG = UNSIGNED_LONG;
  public static final OCIntType LONGLONG = LONG_LONG;
  public static final OCIntType ULONGLONG = UNSIGNED_LONG_LONG;
  public static final OCIntType WCHAR = new OCIntType("wchar_t", 4, true);
  public static final OCIntType CHAR16 = new OCIntType("char16_t", 2, false);
  /** Objective-C's BOOL (a signed char typedef) and the native bool. */
  public static final OCIntType BOOL = new OCIntType("BOOL", 1, true);
  public static final OCIntType BOOL_NATIVE = new OCIntType("bool", 1, false);
  /** C's _Bool. */
  public static final OCIntType BOOLEAN = new OCIntType("_Bool", 1, false);

  /** Whether the type is one of the boolean types (BOOL, bool, _Bool). */
  public static boolean isBool(OCType type, OCResolveContext context) {
    OCType resolved = type != null ? type.resolve(context) : null;
    return resolved instanceof OCIntType && (resolved.equalsWithAliasName(BOOL, context) || resolved.equalsWithAliasName(BOOL_NATIVE, context)
                                             || resolved.equalsWithAliasName(BOOLEAN, context));
  }

  private final String myName;
  private final int mySize;
  private final boolean mySigned;

  public OCIntType(String name, int sizeInBytes, boolean signed) {
    myName = name;
    mySize = sizeInBytes;
    mySigned = signed;
  }

  @Override
  public String getName() {
    return myName;
  }

  public boolean isSigned() {
    return mySigned;
  }

  public int getSizeInBytes(PsiFile file, OCInclusionContext headerContext, Project project) {
    return mySize;
  }

  /** Same kind and the same spelled name (BOOL is not char, though both are one signed byte). */
  @Override
  public boolean equalsWithAliasName(OCType other, OCResolveContext context) {
    return other instanceof OCIntType && ((OCIntType)other).myName.equals(myName);
  }

  @Override
  public boolean equals(OCType other, OCResolveContext context) {
    return other instanceof OCIntType && ((OCIntType)other).mySize == mySize && ((OCIntType)other).mySigned == mySigned
           && ((OCIntType)other).myName.equals(myName);
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitIntType(this);
  }

  public static boolean isBool(OCType type) {
    return isBool(type, null);
  }
}
