// Stand-in for the C-family engine's Apple SDK layer: one CPU architecture by its id (arm64, x86_64, ...).
package com.jetbrains.apple.sdk;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ArchitectureValue implements Comparable<ArchitectureValue> {
  public static final ArchitectureValue i386 = new ArchitectureValue("i386");
  public static final ArchitectureValue x86_64 = new ArchitectureValue("x86_64");
  public static final ArchitectureValue arm64 = new ArchitectureValue("arm64");
  public static final ArchitectureValue arm64e = new ArchitectureValue("arm64e");
  public static final ArchitectureValue armv7 = new ArchitectureValue("armv7");

  /** The architectures a Mac can run natively or through translation. */
  public static final Set<ArchitectureValue> KNOWN_HOST_ARCHS =
    Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(x86_64, arm64, arm64e, i386)));

  /** The architecture of the machine the IDE runs on. */
  public static final ArchitectureValue HOST_ARCH = hostArch();

  @NotNull private final String myId;

  public ArchitectureValue(@NotNull String id) {
    myId = id;
  }

  @NotNull
  public static ArchitectureValue create(@NotNull String id) {
    for (ArchitectureValue known : new ArchitectureValue[]{i386, x86_64, arm64, arm64e, armv7}) {
      if (known.myId.equals(id)) return known;
    }
    return new ArchitectureValue(id);
  }

  @NotNull
  private static ArchitectureValue hostArch() {
    String arch = System.getProperty("os.arch", "");
    return arch.equals("aarch64") || arch.equals("arm64") ? arm64 : x86_64;
  }

  @NotNull
  public String getId() {
    return myId;
  }

  /** The kind of architecture the id stands for (UNKNOWN for an id the engine does not know). */
  @NotNull
  public com.jetbrains.cidr.ArchitectureType getType() {
    return com.jetbrains.cidr.ArchitectureType.forId(myId);
  }

  /** Older architectures first (by kind: i386, x86_64, armv7, arm64, arm64e, ...), unknown ones last, then by id. */
  @Override
  public int compareTo(@NotNull ArchitectureValue other) {
    int byType = Integer.compare(order(getType()), order(other.getType()));
    return byType != 0 ? byType : myId.compareTo(other.myId);
  }

  private static int order(@NotNull com.jetbrains.cidr.ArchitectureType type) {
    switch (type) {
      case PPC: return 0;
      case PPC64: return 1;
      case I386: return 2;
      case X86_64: return 3;
      case X86_64H: return 4;
      case ARMV6: return 5;
      case ARMV7: return 6;
      case ARMV7S: return 7;
      case ARMV7K: return 8;
      case ARM64_32: return 9;
      case ARM64: return 10;
      case ARM64E: return 11;
      default: return 12;
    }
  }

  public boolean is64Bit() {
    return !myId.equals("i386") && !myId.startsWith("armv");
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ArchitectureValue && ((ArchitectureValue)o).myId.equals(myId);
  }

  @Override
  public int hashCode() {
    return myId.hashCode();
  }

  @Override
  public String toString() {
    return myId;
  }
}
