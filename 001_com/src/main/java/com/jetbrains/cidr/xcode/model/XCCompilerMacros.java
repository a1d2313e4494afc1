/*
 * Builds the predefined-macro environment that the preprocessor uses when parsing sources of one
 * Xcode build configuration. fillStandardContext first runs the base setup. It then collects fixed
 * availability, target-width, version and attribute macros in a scratch context, registers some
 * names through addNeverRedefineMacros, and merges the scratch macros into the caller's context.
 * After that it layers on defines taken from the SDK and from build settings. fillFileContext
 * later adds Objective-C options for one source file, so per-file ARC mode can differ from the
 * configuration-wide pass. Every step reads from the single configuration given at construction
 * and writes only into the OCInclusionContext it is handed.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.objc.OCLanguageKind;
import com.jetbrains.objc.OCLog;
import com.jetbrains.objc.preprocessor.OCInclusionContext;
import com.jetbrains.objc.workspace.compiler.OCCompilerHelper;
import com.jetbrains.objc.workspace.compiler.OCCompilerMacros;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps no state besides the configuration, so one instance can fill any number of contexts. Each
 * fill call reads the build settings afresh at call time.
 */
public class XCCompilerMacros extends OCCompilerMacros {

  /**
   * Supplies architectures, base SDK, build settings, compiler choice and ARC mode. The reference
   * is final, but the values are read from it each time a fill method runs.
   */
  @NotNull
  private final XCBuildConfiguration configuration;

  public XCCompilerMacros(@NotNull XCBuildConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * Calls the base implementation first and then enableClangExtension with the same name and
   * value. Any feature enabled through this three-argument form is therefore also registered as an
   * extension.
   */
  @Override
  public void enableClangFeature(@NotNull OCInclusionContext context, @NotNull String name, @NotNull String value) {
    super.enableClangFeature(context, name, value);
    enableClangExtension(context, name, value);
  }

  /**
   * The order matters. Base setup runs first, then the fixed macros are merged into the context,
   * then SDK defines, then build-setting defines. Each later stage writes into the context after
   * the earlier ones have been placed.
   */
  @Override
  public void fillStandardContext(@NotNull OCInclusionContext context) {
    super.fillStandardContext(context);

    // Uses a scratch context of the same language kind so the fixed macros can be gathered and
    // inspected as a set before they reach the real context.
    OCInclusionContext alwaysContext = OCInclusionContext.empty(context.getLanguageKind());

    // These macros expand into one another in a chain. For example, NS_AVAILABLE(10_7, 5_0)
    // becomes CF_AVAILABLE, which pastes its arguments into __MAC_10_7 and __IPHONE_5_0. It then
    // hands them through __OSX_AVAILABLE_STARTING to the attribute form. The single-platform
    // variants pass unknown for the other platform.
    fillSubstitutions("\n" +
                      "#define __APPCODE_OSX_AVAILABLE_STARTING(mac, ios) __attribute__((__min_macos_version_##mac)) __attribute__((__min_ios_version_##ios))\n" +
                      "#define __OSX_AVAILABLE_STARTING(mac, ios) __APPCODE_OSX_AVAILABLE_STARTING(mac, ios)\n" +
                      "#define CF_AVAILABLE(mac, ios) __OSX_AVAILABLE_STARTING(__MAC_##mac, __IPHONE_##ios)\n" +
                      "#define CF_AVAILABLE_MAC(mac) __OSX_AVAILABLE_STARTING(__MAC_##mac, unknown)\n" +
                      "#define CF_AVAILABLE_IOS(mac) __OSX_AVAILABLE_STARTING(unknown, __IPHONE_##mac)\n" +
                      "#define CF_CLASS_AVAILABLE(mac, ios) __OSX_AVAILABLE_STARTING(__MAC_##mac, __IPHONE_##ios)\n" +
                      "#define NS_AVAILABLE(_mac, _ios) CF_AVAILABLE(_mac, _ios)\n" +
                      "#define NS_AVAILABLE_MAC(_mac) CF_AVAILABLE_MAC(_mac)\n" +
                      "#define NS_AVAILABLE_IOS(_ios) CF_AVAILABLE_IOS(_ios)\n" +
                      "#define NS_CLASS_AVAILABLE(mac, ios) CF_CLASS_AVAILABLE(mac, ios)\n", alwaysContext);

    // At this point the scratch context holds only the availability macros above. Only those
    // names, plus the ownership qualifiers, are registered. Moving this call below the later
    // fillSubstitutions calls would register every fixed macro instead.
    context.addNeverRedefineMacros(alwaysContext.getSubstitutions().keySet());
    // Registers the ARC ownership qualifier keywords in the same way, although no define for them
    // is added here.
    context.addNeverRedefineMacros(ownershipQualifiers);

    // The 64-bit macro set is chosen only when the narrowest product architecture has 64 bits. For
    // example, architectures of 64 and 32 bits give a minimum of 32, so the 32-bit set is used.
    boolean is64Bit = false;
    {
      // Starts at Integer.MAX_VALUE. With no architectures, the minimum stays at that value rather
      // than 64, so an empty architecture list falls through to the 32-bit set.
      int minBits = Integer.MAX_VALUE;
      for (ArchitectureValue value : configuration.getProductArchitectures()) {
        int bits = value.getBits();
        if (bits < minBits) {
          minBits = bits;
        }
      }
      if (minBits == 64) {
        is64Bit = true;
      }
    }

    // Target description for an LP64 x86_64 build: long, pointers, size_t and ptrdiff_t are 8
    // bytes wide and the __x86_64__ family is defined.
    if (is64Bit) {
      fillSubstitutions("#define _LP64 1\n" +
                        "#define __CHAR16_TYPE__ unsigned short\n" +
                        "#define __CHAR32_TYPE__ unsigned int\n" +
                        "#define __CHAR_BIT__ 8\n" +
                        "#define __DBL_DENORM_MIN__ 4.9406564584124654e-324\n" +
                        "#define __DBL_DIG__ 15\n" +
                        "#define __DBL_EPSILON__ 2.2204460492503131e-16\n" +
                        "#define __DBL_HAS_DENORM__ 1\n" +
                        "#define __DBL_HAS_INFINITY__ 1\n" +
                        "#define __DBL_HAS_QUIET_NAN__ 1\n" +
                        "#define __DBL_MANT_DIG__ 53\n" +
                        "#define __DBL_MAX_10_EXP__ 308\n" +
                        "#define __DBL_MAX_EXP__ 1024\n" +
                        "#define __DBL_MAX__ 1.7976931348623157e+308\n" +
                        "#define __DBL_MIN_10_EXP__ (-307)\n" +
                        "#define __DBL_MIN_EXP__ (-1021)\n" +
                        "#define __DBL_MIN__ 2.2250738585072014e-308\n" +
                        "#define __FLT_DENORM_MIN__ 1.40129846e-45F\n" +
                        "#define __FLT_DIG__ 6\n" +
                        "#define __FLT_EPSILON__ 1.19209290e-7F\n" +
                        "#define __FLT_EVAL_METHOD__ 0\n" +
                        "#define __FLT_HAS_DENORM__ 1\n" +
                        "#define __FLT_HAS_INFINITY__ 1\n" +
                        "#define __FLT_HAS_QUIET_NAN__ 1\n" +
                        "#define __FLT_MANT_DIG__ 24\n" +
                        "#define __FLT_MAX_10_EXP__ 38\n" +
                        "#define __FLT_MAX_EXP__ 128\n" +
                        "#define __FLT_MAX__ 3.40282347e+38F\n" +
                        "#define __FLT_MIN_10_EXP__ (-37)\n" +
                        "#define __FLT_MIN_EXP__ (-125)\n" +
                        "#define __FLT_MIN__ 1.17549435e-38F\n" +
                        "#define __FLT_RADIX__ 2\n" +
                        "#define __GCC_ATOMIC_BOOL_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_CHAR16_T_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_CHAR32_T_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_CHAR_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_INT_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_LLONG_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_LONG_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_POINTER_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_SHORT_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_TEST_AND_SET_TRUEVAL 1\n" +
                        "#define __GCC_ATOMIC_WCHAR_T_LOCK_FREE 2\n" +
                        "#define __GCC_HAVE_SYNC_COMPARE_AND_SWAP_1 1\n" +
                        "#define __GCC_HAVE_SYNC_COMPARE_AND_SWAP_16 1\n" +
                        "#define __GCC_HAVE_SYNC_COMPARE_AND_SWAP_2 1\n" +
                        "#define __GCC_HAVE_SYNC_COMPARE_AND_SWAP_4 1\n" +
                        "#define __GCC_HAVE_SYNC_COMPARE_AND_SWAP_8 1\n" +
                        "#define __INT16_TYPE__ short\n" +
                        "#define __INT32_TYPE__ int\n" +
                        "#define __INT64_C_SUFFIX__ LL\n" +
                        "#define __INT64_TYPE__ long long int\n" +
                        "#define __INT8_TYPE__ char\n" +
                        "#define __INTMAX_MAX__ 9223372036854775807L\n" +
                        "#define __INTMAX_TYPE__ long int\n" +
                        "#define __INTMAX_WIDTH__ 64\n" +
                        "#define __INTPTR_TYPE__ long int\n" +
                        "#define __INTPTR_WIDTH__ 64\n" +
                        "#define __INT_MAX__ 2147483647\n" +
                        "#define __LDBL_DENORM_MIN__ 3.64519953188247460253e-4951L\n" +
                        "#define __LDBL_DIG__ 18\n" +
                        "#define __LDBL_EPSILON__ 1.08420217248550443401e-19L\n" +
                        "#define __LDBL_HAS_DENORM__ 1\n" +
                        "#define __LDBL_HAS_INFINITY__ 1\n" +
                        "#define __LDBL_HAS_QUIET_NAN__ 1\n" +
                        "#define __LDBL_MANT_DIG__ 64\n" +
                        "#define __LDBL_MAX_10_EXP__ 4932\n" +
                        "#define __LDBL_MAX_EXP__ 16384\n" +
                        "#define __LDBL_MAX__ 1.18973149535723176502e+4932L\n" +
                        "#define __LDBL_MIN_10_EXP__ (-4931)\n" +
                        "#define __LDBL_MIN_EXP__ (-16381)\n" +
                        "#define __LDBL_MIN__ 3.36210314311209350626e-4932L\n" +
                        "#define __LITTLE_ENDIAN__ 1\n" +
                        "#define __LONG_LONG_MAX__ 9223372036854775807LL\n" +
                        "#define __LONG_MAX__ 9223372036854775807L\n" +
                        "#define __LP64__ 1\n" +
                        "#define __POINTER_WIDTH__ 64\n" +
                        "#define __PRAGMA_REDEFINE_EXTNAME 1\n" +
                        "#define __PTRDIFF_TYPE__ long int\n" +
                        "#define __PTRDIFF_WIDTH__ 64\n" +
                        "#define __SCHAR_MAX__ 127\n" +
                        "#define __SHRT_MAX__ 32767\n" +
                        "#define __SIG_ATOMIC_WIDTH__ 32\n" +
                        "#define __SIZEOF_DOUBLE__ 8\n" +
                        "#define __SIZEOF_FLOAT__ 4\n" +
                        "#define __SIZEOF_INT128__ 16\n" +
                        "#define __SIZEOF_INT__ 4\n" +
                        "#define __SIZEOF_LONG_DOUBLE__ 16\n" +
                        "#define __SIZEOF_LONG_LONG__ 8\n" +
                        "#define __SIZEOF_LONG__ 8\n" +
                        "#define __SIZEOF_POINTER__ 8\n" +
                        "#define __SIZEOF_PTRDIFF_T__ 8\n" +
                        "#define __SIZEOF_SHORT__ 2\n" +
                        "#define __SIZEOF_SIZE_T__ 8\n" +
                        "#define __SIZEOF_WCHAR_T__ 4\n" +
                        "#define __SIZEOF_WINT_T__ 4\n" +
                        "#define __SIZE_MAX__ 18446744073709551615UL\n" +
                        "#define __SIZE_TYPE__ long unsigned int\n" +
                        "#define __SIZE_WIDTH__ 64\n" +
                        "#define __WCHAR_MAX__ 2147483647\n" +
                        "#define __WCHAR_TYPE__ int\n" +
                        "#define __WCHAR_WIDTH__ 32\n" +
                        "#define __WINT_TYPE__ int\n" +
                        "#define __WINT_WIDTH__ 32\n" +
                        "#define __amd64 1\n" +
                        "#define __amd64__ 1\n" +
                        "#define __x86_64 1\n" +
                        "#define __x86_64__ 1\n", alwaysContext);
    }
    else {
      // Target description for a 32-bit i386 build: long, pointers, size_t and ptrdiff_t are 4
      // bytes wide and __i386__ and i386 are defined.
      fillSubstitutions("#define __CHAR16_TYPE__ unsigned short\n" +
                        "#define __CHAR32_TYPE__ unsigned int\n" +
                        "#define __CHAR_BIT__ 8\n" +
                        "#define __DBL_DENORM_MIN__ 4.9406564584124654e-324\n" +
                        "#define __DBL_DIG__ 15\n" +
                        "#define __DBL_EPSILON__ 2.2204460492503131e-16\n" +
                        "#define __DBL_HAS_DENORM__ 1\n" +
                        "#define __DBL_HAS_INFINITY__ 1\n" +
                        "#define __DBL_HAS_QUIET_NAN__ 1\n" +
                        "#define __DBL_MANT_DIG__ 53\n" +
                        "#define __DBL_MAX_10_EXP__ 308\n" +
                        "#define __DBL_MAX_EXP__ 1024\n" +
                        "#define __DBL_MAX__ 1.7976931348623157e+308\n" +
                        "#define __DBL_MIN_10_EXP__ (-307)\n" +
                        "#define __DBL_MIN_EXP__ (-1021)\n" +
                        "#define __DBL_MIN__ 2.2250738585072014e-308\n" +
                        "#define __FLT_DENORM_MIN__ 1.40129846e-45F\n" +
                        "#define __FLT_DIG__ 6\n" +
                        "#define __FLT_EPSILON__ 1.19209290e-7F\n" +
                        "#define __FLT_EVAL_METHOD__ 0\n" +
                        "#define __FLT_HAS_DENORM__ 1\n" +
                        "#define __FLT_HAS_INFINITY__ 1\n" +
                        "#define __FLT_HAS_QUIET_NAN__ 1\n" +
                        "#define __FLT_MANT_DIG__ 24\n" +
                        "#define __FLT_MAX_10_EXP__ 38\n" +
                        "#define __FLT_MAX_EXP__ 128\n" +
                        "#define __FLT_MAX__ 3.40282347e+38F\n" +
                        "#define __FLT_MIN_10_EXP__ (-37)\n" +
                        "#define __FLT_MIN_EXP__ (-125)\n" +
                        "#define __FLT_MIN__ 1.17549435e-38F\n" +
                        "#define __FLT_RADIX__ 2\n" +
                        "#define __GCC_ATOMIC_BOOL_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_CHAR16_T_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_CHAR32_T_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_CHAR_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_INT_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_LLONG_LOCK_FREE 1\n" +
                        "#define __GCC_ATOMIC_LONG_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_POINTER_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_SHORT_LOCK_FREE 2\n" +
                        "#define __GCC_ATOMIC_TEST_AND_SET_TRUEVAL 1\n" +
                        "#define __GCC_ATOMIC_WCHAR_T_LOCK_FREE 2\n" +
                        "#define __GCC_HAVE_SYNC_COMPARE_AND_SWAP_1 1\n" +
                        "#define __GCC_HAVE_SYNC_COMPARE_AND_SWAP_16 1\n" +
                        "#define __GCC_HAVE_SYNC_COMPARE_AND_SWAP_2 1\n" +
                        "#define __GCC_HAVE_SYNC_COMPARE_AND_SWAP_4 1\n" +
                        "#define __GCC_HAVE_SYNC_COMPARE_AND_SWAP_8 1\n" +
                        "#define __INT16_TYPE__ short\n" +
                        "#define __INT32_TYPE__ int\n" +
                        "#define __INT64_C_SUFFIX__ LL\n" +
                        "#define __INT64_TYPE__ long long int\n" +
                        "#define __INT8_TYPE__ char\n" +
                        "#define __INTMAX_MAX__ 9223372036854775807LL\n" +
                        "#define __INTMAX_TYPE__ long long int\n" +
                        "#define __INTMAX_WIDTH__ 64\n" +
                        "#define __INTPTR_TYPE__ long int\n" +
                        "#define __INTPTR_WIDTH__ 32\n" +
                        "#define __INT_MAX__ 2147483647\n" +
                        "#define __LDBL_DENORM_MIN__ 3.64519953188247460253e-4951L\n" +
                        "#define __LDBL_DIG__ 18\n" +
                        "#define __LDBL_EPSILON__ 1.08420217248550443401e-19L\n" +
                        "#define __LDBL_HAS_DENORM__ 1\n" +
                        "#define __LDBL_HAS_INFINITY__ 1\n" +
                        "#define __LDBL_HAS_QUIET_NAN__ 1\n" +
                        "#define __LDBL_MANT_DIG__ 64\n" +
                        "#define __LDBL_MAX_10_EXP__ 4932\n" +
                        "#define __LDBL_MAX_EXP__ 16384\n" +
                        "#define __LDBL_MAX__ 1.18973149535723176502e+4932L\n" +
                        "#define __LDBL_MIN_10_EXP__ (-4931)\n" +
                        "#define __LDBL_MIN_EXP__ (-16381)\n" +
                        "#define __LDBL_MIN__ 3.36210314311209350626e-4932L\n" +
                        "#define __LITTLE_ENDIAN__ 1\n" +
                        "#define __LONG_LONG_MAX__ 9223372036854775807LL\n" +
                        "#define __LONG_MAX__ 2147483647L\n" +
                        "#define __POINTER_WIDTH__ 32\n" +
                        "#define __PTRDIFF_TYPE__ int\n" +
                        "#define __PTRDIFF_WIDTH__ 32\n" +
                        "#define __SCHAR_MAX__ 127\n" +
                        "#define __SHRT_MAX__ 32767\n" +
                        "#define __SIG_ATOMIC_WIDTH__ 32\n" +
                        "#define __SIZEOF_DOUBLE__ 8\n" +
                        "#define __SIZEOF_FLOAT__ 4\n" +
                        "#define __SIZEOF_INT__ 4\n" +
                        "#define __SIZEOF_LONG_DOUBLE__ 16\n" +
                        "#define __SIZEOF_LONG_LONG__ 8\n" +
                        "#define __SIZEOF_LONG__ 4\n" +
                        "#define __SIZEOF_POINTER__ 4\n" +
                        "#define __SIZEOF_PTRDIFF_T__ 4\n" +
                        "#define __SIZEOF_SHORT__ 2\n" +
                        "#define __SIZEOF_SIZE_T__ 4\n" +
                        "#define __SIZEOF_WCHAR_T__ 4\n" +
                        "#define __SIZEOF_WINT_T__ 4\n" +
                        "#define __SIZE_MAX__ 4294967295UL\n" +
                        "#define __SIZE_TYPE__ long unsigned int\n" +
                        "#define __SIZE_WIDTH__ 32\n" +
                        "#define __UINTMAX_TYPE__ long long unsigned int\n" +
                        "#define __WCHAR_MAX__ 2147483647\n" +
                        "#define __WCHAR_TYPE__ int\n" +
                        "#define __WCHAR_WIDTH__ 32\n" +
                        "#define __WINT_TYPE__ int\n" +
                        "#define __WINT_WIDTH__ 32\n" +
                        "#define __i386 1\n" +
                        "#define __i386__ 1\n" +
                        "#define i386 1\n", alwaysContext);
    }

    // Defines version constants, byte-order constants and compiler identity macros. These do not
    // depend on architecture and are added after the width-specific set in the same scratch
    // context.
    fillSubstitutions("#define MAC_OS_X_VERSION_10_0 1000\n" +
                      "#define MAC_OS_X_VERSION_10_1 1010\n" +
                      "#define MAC_OS_X_VERSION_10_2 1020\n" +
                      "#define MAC_OS_X_VERSION_10_3 1030\n" +
                      "#define MAC_OS_X_VERSION_10_4 1040\n" +
                      "#define MAC_OS_X_VERSION_10_5 1050\n" +
                      "#define MAC_OS_X_VERSION_10_6 1060\n" +
                      "#define MAC_OS_X_VERSION_10_7 1070\n" +
                      "#define MAC_OS_X_VERSION_10_8 1080\n" +
                      "#define __IPHONE_2_0 20000\n" +
                      "#define __IPHONE_2_1 20100\n" +
                      "#define __IPHONE_2_2 20200\n" +
                      "#define __IPHONE_3_0 30000\n" +
                      "#define __IPHONE_3_1 30100\n" +
                      "#define __IPHONE_3_2 30200\n" +
                      "#define __IPHONE_4_0 40000\n" +
                      "#define __IPHONE_4_1 40100\n" +
                      "#define __IPHONE_4_2 40200\n" +
                      "#define __IPHONE_4_3 40300\n" +
                      "#define __IPHONE_5_0 50000\n" +
                      "#define __IPHONE_5_1 50100\n" +
                      "#define __IPHONE_5_2 50200\n" +
                      "#define __IPHONE_5_3 50300\n" +

                      "#define __BYTE_ORDER__ __ORDER_LITTLE_ENDIAN__\n" +
                      "#define __ORDER_LITTLE_ENDIAN__ 1234\n" +
                      "#define __ORDER_BIG_ENDIAN__ 4321\n" +
                      "#define __ORDER_PDP_ENDIAN__ 3412\n" +

                      "#define __APPLE_CC__ 5664\n" +
                      "#define __APPLE__ 1\n" +
                      "#define __BLOCKS__ 1\n" +
                      "#define __CONSTANT_CFSTRINGS__ 1\n" +
                      "#define __DEC_EVAL_METHOD__ 2\n" +
                      "#define __DECIMAL_DIG__ 21\n" +
                      "#define __DYNAMIC__ 1\n" +
                      "#define __ENVIRONMENT_MAC_OS_X_VERSION_MIN_REQUIRED__ 1066\n" +
                      "#define __FINITE_MATH_ONLY__ 0\n" +
                      "#define __GNUC_GNU_INLINE__ 1\n" +
                      "#define __GNUC_MINOR__ 2\n" +
                      "#define __GNUC_PATCHLEVEL__ 1\n" +
                      "#define __GNUC__ 4\n" +
                      "#define __GXX_ABI_VERSION 1002\n" +
                      "#define __LITTLE_ENDIAN__ 1\n" +
                      "#define __MACH__ 1\n" +
                      "#define __MMX__ 1\n" +
                      "#define __NEXT_RUNTIME__ 1\n" +
                      "#define __NO_INLINE__ 1\n" +
                      "#define __PIC__ 2\n" +
                      "#define __REGISTER_PREFIX__\n" +
                      "#define __SSE2_MATH__ 1\n" +
                      "#define __SSE2__ 1\n" +
                      "#define __SSE_MATH__ 1\n" +
                      "#define __SSE__ 1\n" +
                      "#define __SSP__ 1\n" +
                      "#define __STDC_HOSTED__ 1\n" +
                      "#define __STDC_VERSION__ 199901L\n" +
                      "#define __STDC__ 1\n" +
                      "#define __UINTMAX_TYPE__ long long unsigned int\n" +
                      "#define __USER_LABEL_PREFIX__ _\n" +
                      "#define __VERSION__ \"4.2.1 (Apple Inc. build 5664)\"\n" +
                      "#define __pic__ 2\n" +
                      "#define __tune_core2__ 1\n" +
                      "#define _FORTIFY_SOURCE 2\n" +
                      "#define OBJC_NEW_PROPERTIES 1\n" +
                      "", alwaysContext);

    // Maps the Interface Builder and Foundation annotation macros onto __attribute__ forms.
    // IBOutletCollection pastes its class argument into the attribute name. IBAction expands to
    // the attribute followed by void, so it still stands as a return type.
    fillSubstitutions("\n" +
                      "#define IBOutlet __attribute__((IBOutlet))\n" +
                      "#define IBOutletCollection(C) __attribute__((IBOutletCollection_##C))\n" +
                      "#define IBAction __attribute__((IBAction)) void\n" +
                      "#define NS_RETURNS_RETAINED __attribute__((ns_returns_retained))\n" +
                      "#define NS_FORMAT_FUNCTION(F,A) __attribute__((format(__NSString__, F, A)))\n" +
                      "", alwaysContext);

    // Copies every scratch macro into the real context in one step. As with Map.putAll, an entry
    // with the same name already placed by the base setup is overwritten.
    context.getSubstitutions().putAll(alwaysContext.getSubstitutions());

    // Runs only after the merge, so SDK and build-setting defines are applied on top of the fixed
    // set rather than before it.
    fillSdkDefines(context);
    fillBuildSettings(context);
  }

  /**
   * Applies defines from the architecture list, then derives minimum deployment macros from build
   * settings, with the SDK version as a platform-specific fallback.
   */
  private void fillSdkDefines(OCInclusionContext context) {
    // An empty architecture list is only logged. The loop below then does nothing, and the method
    // continues with the SDK part.
    if (configuration.getProductArchitectures().isEmpty()) {
      OCLog.LOG.debug("InclusionContext: Architectures are empty");
    }
    // only the first architecture's defines are applied
    for (ArchitectureValue architecture : configuration.getProductArchitectures()) {
      for (Map.Entry<String, String> pair : architecture.getDefines().entrySet()) {
        context.localDefine(pair.getKey(), pair.getValue());
      }
      break;
    }

    // Without a base SDK, neither minimum-version macro is defined, even if the deployment target
    // settings hold values.
    AppleSdk sdk = configuration.getBaseSdk();
    if (sdk == null) {
      OCLog.LOG.debug("InclusionContext: No BaseSDK");
      return;
    }
    ApplePlatform.Type type = sdk.getPlatformType();
    // Serves as the fallback minimum version when the matching deployment target setting is empty.
    String sdkVersion = sdk.getBaseSdk().getVersionString();
    // The SDK version stands in only when the SDK platform is macOS. An iOS SDK with an empty
    // MACOSX_DEPLOYMENT_TARGET leaves the macOS minimum undefined. For example, a target of 10.7.2
    // becomes __MAC_10_7.
    String macosMin =
        configuration.getBuildSetting("MACOSX_DEPLOYMENT_TARGET").getString();
    if (StringUtil.isEmpty(macosMin) && type == ApplePlatform.Type.MACOS) {
      macosMin = sdkVersion;
    }
    if (!StringUtil.isEmpty(macosMin)) {
      context.localDefine("__MAC_OS_X_VERSION_MIN_REQUIRED",
                          "__MAC_" + toVersionMacroSuffix(macosMin));
    }
    // Mirrors the macOS rule. The SDK version stands in for both the iOS device and iOS simulator
    // platforms. For example, a target of 5.1 becomes __IPHONE_5_1.
    String iosMin =
        configuration.getBuildSetting("IPHONEOS_DEPLOYMENT_TARGET").getString();
    if (StringUtil.isEmpty(iosMin) && (type == ApplePlatform.Type.IOS || type == ApplePlatform.Type.IOS_SIMULATOR)) {
      iosMin = sdkVersion;
    }
    if (!StringUtil.isEmpty(iosMin)) {
      context.localDefine("__IPHONE_OS_VERSION_MIN_REQUIRED",
                          "__IPHONE_" + toVersionMacroSuffix(iosMin));
    }
  }

  /**
   * Translates build settings into defines and feature flags. It is public, so it can also be
   * called apart from fillStandardContext; when called from there it runs last. Explicit
   * preprocessor definitions come first, then -D flags from OTHER_CFLAGS, then the settings that
   * switch language features.
   */
  public void fillBuildSettings(@NotNull OCInclusionContext context) {
    OCLanguageKind lang = context.getLanguageKind();

    fillDefinesFromBuildSetting(context, "GCC_PREPROCESSOR_DEFINITIONS");

    // Only entries starting with -D are used, with the prefix stripped. So -DDEBUG=2 defines DEBUG
    // as 2, and -DFOO defines FOO as 1. Other flags are ignored.
    for (String s : configuration.getBuildSetting("OTHER_CFLAGS").getStringList()) {
      if (s.startsWith("-D")) {
        defineFromFlag(context, s.substring(2));
      }
    }

    // Only the exact value ansi triggers this. Other language standards such as c99 or gnu99 leave
    // __STRICT_ANSI__ undefined.
    if ("ansi".equals(configuration.getBuildSetting("GCC_C_LANGUAGE_STANDARD").getString())) {
      context.localDefine("__STRICT_ANSI__", "1");
    }
    {
      // Exceptions count as on unless the setting is explicitly false. A missing value, which
      // arrives as null, still defines __EXCEPTIONS.
      Boolean b = configuration.getBuildSetting("GCC_ENABLE_CPP_EXCEPTIONS").getBoolean();
      if (b == null || b) {
        context.localDefine("__EXCEPTIONS", "1");
      }
    }
    // Defined only for the exact library value libc++.
    if ("libc++".equals(configuration.getBuildSetting("CLANG_CXX_LIBRARY").getString())) {
      context.localDefine("__GXX_EXPERIMENTAL_CXX0X__", "1");
    }

    // __clang__ and the RTTI feature depend on the compiler check. The blocks feature below is
    // enabled for every compiler.
    if (OCCompilerHelper.isClang(configuration, lang)) {
      context.localDefine("__clang__", "1");

      enableClangFeature(context, "cxx_rtti");
    }

    enableClangFeature(context, "blocks");

    // No source file is known here, so ARC mode is decided for the configuration as a whole.
    // fillFileContext repeats this with the actual file.
    fillObjCOptions(context, lang, null);

    // Sets __cplusplus to 201103L for every C++ source regardless of the language standard
    // setting. The C++11 feature list below is enabled only when the compiler check reports clang
    // 4 or higher.
    if (lang.isCpp()) {
      context.localDefine("__cplusplus", "201103L");

      if (OCCompilerHelper.isClang4OrHigher(configuration, lang)) {
        enableClangFeature(context, "cxx_nullptr");
        enableClangFeature(context, "cxx_strong_enums");
        enableClangFeature(context, "cxx_decltype");
        enableClangFeature(context, "cxx_attributes");
        enableClangFeature(context, "cxx_lambdas");
        enableClangFeature(context, "cxx_rvalue_references");
        enableClangFeature(context, "cxx_auto_type");
        enableClangFeature(context, "cxx_exceptions");
        enableClangFeature(context, "cxx_defaulted_functions");
        enableClangFeature(context, "cxx_deleted_functions");
        enableClangFeature(context, "cxx_generalized_initializers");
        enableClangFeature(context, "cxx_trailing_return");
        enableClangFeature(context, "cxx_variadic_templates");
        enableClangFeature(context, "cxx_override_control");
        enableClangFeature(context, "cxx_generalized_initializers");
        enableClangFeature(context, "cxx_nonstatic_member_init");
        enableClangFeature(context, "cxx_explicit_conversions");
        enableClangFeature(context, "cxx_static_assert");
        enableClangFeature(context, "is_base_of");
      }
    }
  }

  /**
   * The base file setup runs first. Then the Objective-C options are re-applied with the real
   * file, so a per-file ARC setting can change the objc_arc feature values for that file.
   */
  @Override
  public void fillFileContext(@NotNull OCInclusionContext context, @NotNull VirtualFile sourceFile) {
    super.fillFileContext(context, sourceFile);
    fillObjCOptions(context, context.getLanguageKind(), sourceFile);
  }

  /**
   * Does nothing for languages that are not Objective-C. Otherwise it always defines __OBJC__ and
   * __OBJC2__, and it adds clang features only for clang 4 or higher.
   */
  private void fillObjCOptions(@NotNull OCInclusionContext context, @NotNull OCLanguageKind lang, @Nullable VirtualFile sourceFile) {
    if (!lang.isObjC()) return;

    context.localDefine("__OBJC__", "1");
    context.localDefine("__OBJC2__", "1");

    if (OCCompilerHelper.isClang4OrHigher(configuration, lang)) {
      // A legacy runtime is assumed whenever the configuration finds one. This is checked once
      // here and used below to withhold the newer Objective-C features.
      boolean legacyRuntime = configuration.findLegacyRuntime() != null;
      // The value is 1 only when isArcModeEnabled returns ON for this file, or for the
      // configuration when sourceFile is null. Every other result yields 0.
      String arcMode = configuration.isArcModeEnabled(sourceFile) == OCCompilerHelper.ARCMode.ON ? "1" : "0";

      // The three ARC-related features share the one value, so they are always all on or all off
      // together.
      enableClangFeature(context, "objc_arc", arcMode);
      enableClangFeature(context, "objc_arc_weak", arcMode);
      enableClangFeature(context, "arc_cf_code_audited", arcMode);

      enableClangFeature(context, "objc_fixed_enum");
      enableClangFeature(context, "objc_instancetype");
      enableClangFeature(context, "objc_array_literals");
      enableClangFeature(context, "objc_dictionary_literals");
      enableClangFeature(context, "objc_protocol_qualifier_mangling");
      enableClangFeature(context, "objc_property_explicit_atomic");
      // Registered only as an extension, without the feature form.
      enableClangExtension(context, "attribute_unavailable_with_message");
      // Subscripting and default property synthesis are enabled only when no legacy runtime was
      // found.
      if (!legacyRuntime) {
        enableClangFeature(context, "objc_subscripting");
        enableClangFeature(context, "objc_default_synthesize_properties");
      }
    }
  }

  /**
   * Keeps at most the first two version components and joins them with underscores. For example,
   * 10.7 gives 10_7 and 10.8.4 gives 10_8. A string without a dot, such as 6, is returned
   * unchanged.
   */
  private static String toVersionMacroSuffix(String ver) {
    int i = ver.indexOf('.');
    if (i == -1) return ver;
    int i2 = ver.indexOf('.', i + 1);
    if (i2 != -1) ver = ver.substring(0, i2);
    return StringUtil.replace(ver, ".", "_");
  }

  /**
   * Reads the setting as a string list and treats each entry as NAME or NAME=VALUE. An empty list
   * defines nothing.
   */
  private void fillDefinesFromBuildSetting(OCInclusionContext context, String key) {
    for (String t : configuration.getBuildSetting(key).getStringList()) {
      defineFromFlag(context, t);
    }
  }

  /**
   * Splits at the first equals sign only. A=B=C defines A with value B=C, and X= defines X with an
   * empty value. The name is trimmed but the value is kept exactly as given. An entry without an
   * equals sign defines that name as 1.
   */
  private static void defineFromFlag(OCInclusionContext context, String t) {
    int i = t.indexOf('=');
    if (i == -1) {
      context.localDefine(t, "1");
    }
    else {
      context.localDefine(t.substring(0, i).trim(), t.substring(i + 1, t.length()));
    }
  }

  /**
   * ARC ownership qualifier keywords that fillStandardContext registers through
   * addNeverRedefineMacros. The list is static and shared by all instances. It is built with
   * Arrays.asList, so it has a fixed size.
   */
  private static final List<String> ownershipQualifiers = Arrays.asList(
    "__unsafe_unretained",
    "__strong",
    "__weak");
}
