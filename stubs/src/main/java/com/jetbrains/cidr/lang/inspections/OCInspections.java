// Stand-in for the C-family engine: the C-family inspections the annotator reports under (names only here).
package com.jetbrains.cidr.lang.inspections;

public final class OCInspections {
  private OCInspections() {
  }

  public static class ImplicitDeclarationOfIvar extends OCInspection {
  }

  public static class KeyValueCodingInspection extends OCInspection {
  }
}
