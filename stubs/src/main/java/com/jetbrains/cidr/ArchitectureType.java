// Stand-in for the C-family engine: the kinds of CPU architecture an architecture id stands for.
package com.jetbrains.cidr;

import org.jetbrains.annotations.NotNull;

public enum ArchitectureType {
  I386("i386"), X86_64("x86_64"), X86_64H("x86_64h"), PPC("ppc"), PPC64("ppc64"), ARMV6("armv6"), ARMV7("armv7"),
  ARMV7S("armv7s"), ARMV7K("armv7k"), ARM64("arm64"), ARM64E("arm64e"), ARM64_32("arm64_32"), UNKNOWN("");

  private final String myId;

  ArchitectureType(@NotNull String id) {
    myId = id;
  }

  public @NotNull String getId() {
    return myId;
  }

  public static @NotNull ArchitectureType forId(@NotNull String id) {
    for (ArchitectureType type : values()) {
      if (type != UNKNOWN && type.myId.equals(id)) return type;
    }
    return UNKNOWN;
  }

  public boolean is64Bit() {
    return this == X86_64 || this == X86_64H || this == PPC64 || this == ARM64 || this == ARM64E;
  }
}
