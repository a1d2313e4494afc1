// Stand-in for the C-family engine: a Change Signature usage that has a rank (the order usages are processed in).
package com.jetbrains.cidr.lang.refactoring.changeSignature.usages;

public interface OCRankedUsageInfo {
  OCUsageRank getUsageRank();
}
