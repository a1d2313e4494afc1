/*
 * Holds build setting names, and one value, as string constants so other code shares a single
 * spelling for each. These are compile-time constants, which Java copies into the classes that use
 * them, so a changed value only takes effect once those classes are recompiled.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

public class BuildSettingNames {
  /**
   * This is a setting value rather than a setting name, and it is kept here with the names.
   */
  public static final String YES = "YES";

  /**
   * Names of root directory settings.
   */
  public static final String DEVELOPER_DIR = "DEVELOPER_DIR";
  public static final String SRCROOT = "SRCROOT";
  public static final String OBJROOT = "OBJROOT";
  public static final String SYMROOT = "SYMROOT";

  /**
   * Names that identify the project, target, configuration, platform, SDK and architectures.
   */
  public static final String PROJECT_DIR = "PROJECT_DIR";
  public static final String SOURCE_ROOT = "SOURCE_ROOT";
  public static final String PROJECT_NAME = "PROJECT_NAME";
  public static final String TARGET_NAME = "TARGET_NAME";
  public static final String CONFIGURATION = "CONFIGURATION";
  public static final String EFFECTIVE_PLATFORM_NAME = "EFFECTIVE_PLATFORM_NAME";
  public static final String SDKROOT = "SDKROOT";
  public static final String ARCHS = "ARCHS";
  public static final String VALID_ARCHS = "VALID_ARCHS";
  public static final String CURRENT_ARCH = "CURRENT_ARCH";
  /**
   * Lower case, unlike its neighbours. Lookups by this key must keep the case exactly.
   */
  public static final String ARCH = "arch";
  public static final String ONLY_ACTIVE_ARCH = "ONLY_ACTIVE_ARCH";

  /**
   * Names of settings for output directories and product or executable names.
   */
  public static final String BUILT_PRODUCTS_DIR = "BUILT_PRODUCTS_DIR";
  public static final String BUILD_DIR = "BUILD_DIR";
  public static final String CONFIGURATION_BUILD_DIR = "CONFIGURATION_BUILD_DIR";
  public static final String CONFIGURATION_TEMP_DIR = "CONFIGURATION_TEMP_DIR";
  public static final String PRODUCT_NAME = "PRODUCT_NAME";
  public static final String FULL_PRODUCT_NAME = "FULL_PRODUCT_NAME";
  public static final String EXECUTABLE_NAME = "EXECUTABLE_NAME";
  public static final String EXECUTABLE_PATH = "EXECUTABLE_PATH";

  /**
   * Names of deployment targets and device family.
   */
  public static final String MACOSX_DEPLOYMENT_TARGET = "MACOSX_DEPLOYMENT_TARGET";
  public static final String IPHONEOS_DEPLOYMENT_TARGET = "IPHONEOS_DEPLOYMENT_TARGET";
  /**
   * These two values carry two leading underscores that the constant names drop, so a search by
   * value must include them.
   */
  public static final String MAC_OS_X_VERSION_MIN_REQUIRED = "__MAC_OS_X_VERSION_MIN_REQUIRED";
  public static final String IPHONE_OS_VERSION_MIN_REQUIRED = "__IPHONE_OS_VERSION_MIN_REQUIRED";
  public static final String TARGETED_DEVICE_FAMILY = "TARGETED_DEVICE_FAMILY";

  /**
   * Names of search-path settings and the derived files directory.
   */
  public static final String HEADER_SEARCH_PATHS = "HEADER_SEARCH_PATHS";
  public static final String USER_HEADER_SEARCH_PATHS = "USER_HEADER_SEARCH_PATHS";
  public static final String FRAMEWORK_SEARCH_PATHS = "FRAMEWORK_SEARCH_PATHS";
  public static final String LIBRARY_SEARCH_PATHS = "LIBRARY_SEARCH_PATHS";
  public static final String DERIVED_FILES_DIR = "DERIVED_FILES_DIR";
  public static final String SWIFT_INCLUDE_PATHS = "SWIFT_INCLUDE_PATHS";

  /**
   * Names of compiler settings: preprocessor definitions, extra flags, prefix header, language
   * standards, ARC, modules and exceptions, plus the test host and the C++ library.
   */
  public static final String GCC_PREPROCESSOR_DEFINITIONS = "GCC_PREPROCESSOR_DEFINITIONS";
  public static final String GCC_PREPROCESSOR_DEFINITIONS_NOT_USED_IN_PRECOMPS = "GCC_PREPROCESSOR_DEFINITIONS_NOT_USED_IN_PRECOMPS";
  public static final String OTHER_CFLAGS = "OTHER_CFLAGS";
  public static final String OTHER_CPLUSPLUSFLAGS = "OTHER_CPLUSPLUSFLAGS";
  public static final String GCC_PREFIX_HEADER = "GCC_PREFIX_HEADER";
  public static final String GCC_INPUT_FILETYPE = "GCC_INPUT_FILETYPE";
  public static final String GCC_ENABLE_OBJC_GC = "GCC_ENABLE_OBJC_GC";
  public static final String GCC_VERSION = "GCC_VERSION";
  public static final String GCC_C_LANGUAGE_STANDARD = "GCC_C_LANGUAGE_STANDARD";
  public static final String CLANG_CXX_LANGUAGE_STANDARD = "CLANG_CXX_LANGUAGE_STANDARD";
  public static final String CLANG_WARN_OBJCPP_ARC_ABI = "CLANG_WARN_OBJCPP_ARC_ABI";
  public static final String CLANG_ENABLE_OBJC_ARC = "CLANG_ENABLE_OBJC_ARC";
  public static final String CLANG_ENABLE_MODULES = "CLANG_ENABLE_MODULES";
  public static final String GCC_ENABLE_CPP_EXCEPTIONS = "GCC_ENABLE_CPP_EXCEPTIONS";
  public static final String GCC_ENABLE_OBJC_EXCEPTIONS = "GCC_ENABLE_OBJC_EXCEPTIONS";
  public static final String TEST_HOST = "TEST_HOST";
  public static final String CLANG_CXX_LIBRARY = "CLANG_CXX_LIBRARY";
}
