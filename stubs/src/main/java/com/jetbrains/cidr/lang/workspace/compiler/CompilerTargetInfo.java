// Stand-in for the C-family engine: the target a compiler produces code for.
package com.jetbrains.cidr.lang.workspace.compiler;

public class CompilerTargetInfo {
  public enum Endian { Big, Little }

  public enum Bitness { Bits32, Bits64 }

  private String triple;
  private Endian endian;
  private Bitness bitness;

  public CompilerTargetInfo(String triple, Endian endian, Bitness bitness) {
    this.triple = triple;
    this.endian = endian;
    this.bitness = bitness;
  }

  public String getTriple() { return triple; }

  public Endian getEndian() { return endian; }

  public Bitness getBitness() { return bitness; }
}
