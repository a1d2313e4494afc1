/*
 * Wraps an architecture identifier string and derives from it the bit width, the compiler's
 * predefined macros and whether the legacy macOS runtime applies. Answers that depend on the type
 * call ArchitectureType.forArchitecture on each call. The "armv" and "arm64" prefix checks work
 * directly on the string. Equality and hashing depend only on the id, compared case-sensitively.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.ArchitectureType;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;

import gnu.trove.THashMap;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArchitectureValue {

  /**
   * Shared instances; because equals compares ids, new ArchitectureValue("i386") equals i386.
   */
  @SuppressWarnings({"NonConstantFieldWithUpperCaseName", "SpellCheckingInspection"})
  public static final ArchitectureValue i386 = new ArchitectureValue("i386");

  @SuppressWarnings({"NonConstantFieldWithUpperCaseName", "SpellCheckingInspection"})
  public static final ArchitectureValue x86_64 = new ArchitectureValue("x86_64");


  @NotNull
  private final String architectureId;

  public ArchitectureValue(@NotNull final String id) {
    architectureId = id;
  }

  @NotNull
  public String getId() {
    return architectureId;
  }

  @NotNull
  public ArchitectureType getType() {
    final ArchitectureType result = ArchitectureType.forArchitecture(architectureId);
    return result;
  }

  public int getBits() {
    // 64 when the type reports X86_64 or the id is exactly "arm64"; any other id, such as "armv7",
    // gives 32.
    return (getType() != ArchitectureType.X86_64 && !"arm64".equals(architectureId)) ? 32 : 64;
  }

  public Map<String, String> getDefines() {
    Map<String, String> defines = new THashMap<String, String>();
    // Every "armv..." id uses the marker "arm", so "armv7" yields __arm and __arm__. Other ids use
    // the id itself, so "arm64" gives __arm64 and __arm64__.
    String globalArchitectureMarker = architectureId.startsWith("armv") ? "arm" : architectureId;

    defines.put("__" + globalArchitectureMarker, "1");
    defines.put("__" + globalArchitectureMarker + "__", "1");

    if (architectureId.startsWith("armv")) {
      defines.put("__ARMEL__", "1");
      defines.put("__LITTLE_ENDIAN__", "1");
      defines.put("__REGISTER_PREFIX__", "");

      final String v = architectureId.substring("armv".length());

      // Example "armv7s": the remainder is "7s", group 1 is "7" and group 2 is "s", giving
      // __ARM_ARCH=7 and __ARM_ARCH_7S__. "armv7" has no suffix, so "a" is used and
      // __ARM_ARCH_7A__ results. A remainder that doesn't start with digits adds neither key.
      Matcher matcher = Pattern.compile("(\\d+)(\\w+)?").matcher(v);
      if (matcher.matches()) {
        final String num = matcher.group(1);
        final String p = matcher.group(2);
        defines.put("__ARM_ARCH",  num);
        defines.put("__ARM_ARCH_" + num + (StringUtil.isEmpty(p) ? "a" : p).toUpperCase() + "__", "1");
      }
    } else if (architectureId.startsWith("arm64")) {
      // Reached only for ids starting with "arm64", since ids starting with "armv" are handled
      // first.
      defines.put("_LP64", "1");
      defines.put("__LP64__", "1");
      defines.put("__AARCH64_SIMD__", "1");
      defines.put("__ARM64_ARCH_8__", "1");
      defines.put("__ARMEL__", "1");
      defines.put("__REGISTER_PREFIX__", "");
    } else if (getType() == ArchitectureType.X86_64) {
      defines.put("_LP64", "1");
      defines.put("__LP64__", "1");
    } else if (getType() == ArchitectureType.PPC) {
      defines.put("_ARCH_PPC", "1");
      defines.put("__powerpc__", "1");
      defines.put("__POWERPC__", "1");
    }

    return defines;
  }

  public boolean isLegacyRuntime(@Nullable AppleSdk sdk) {
    // True only for a non-null sdk whose platform is macOS with type I386.
    return sdk != null && sdk.getPlatform().isMacOS() && getType() == ArchitectureType.I386;
  }

  @Override
  public String toString() {
    return architectureId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ArchitectureValue that = (ArchitectureValue)o;

    if (!architectureId.equals(that.architectureId)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return architectureId.hashCode();
  }
}
