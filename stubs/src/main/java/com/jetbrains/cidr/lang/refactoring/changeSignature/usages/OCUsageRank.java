// Stand-in for the C-family engine: the rank of a Change Signature usage; usages are processed from the highest rank
// down (plain expressions before calls, calls before declarations).
package com.jetbrains.cidr.lang.refactoring.changeSignature.usages;

public final class OCUsageRank implements Comparable<OCUsageRank> {
  public static final OCUsageRank neutral = new OCUsageRank(0);

  private final int myRank;

  public OCUsageRank(int rank) {
    myRank = rank;
  }

  @Override
  public int compareTo(OCUsageRank other) {
    return Integer.compare(myRank, other.myRank);
  }
}
