package com.jetbrains.cidr.lang;

import org.jetbrains.annotations.Nullable;

/** The C-family language an Xcode file type id stands for (as GCC_INPUT_FILETYPE and lastKnownFileType name them). */
public final class AppCodeLanguageKindCalculatorHelper {
  private AppCodeLanguageKindCalculatorHelper() {
  }

  @Nullable
  public static OCLanguageKind fromAppleFileTypeId(@Nullable String fileTypeId) {
    if (fileTypeId == null) return null;
    return switch (fileTypeId) {
      case "sourcecode.c.c", "sourcecode.c.h" -> CLanguageKind.C;
      case "sourcecode.c.objc" -> CLanguageKind.OBJ_C;
      case "sourcecode.cpp.cpp", "sourcecode.cpp.h" -> CLanguageKind.CPP;
      case "sourcecode.cpp.objcpp" -> CLanguageKind.OBJ_CPP;
      default -> null;
    };
  }
}
