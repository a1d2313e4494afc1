// Stand-in for the IDE platform: one feature value reported to completion ranking.
package com.intellij.codeInsight.completion.ml;

public final class MLFeatureValue {
  private final Object value;

  private MLFeatureValue(Object value) { this.value = value; }

  public Object getValue() { return value; }

  public static MLFeatureValue binary(boolean value) { return new MLFeatureValue(value); }
  public static MLFeatureValue numerical(double value) { return new MLFeatureValue(value); }
  public static MLFeatureValue numerical(int value) { return new MLFeatureValue(value); }
  public static MLFeatureValue float64(double value) { return new MLFeatureValue(value); }
  public static MLFeatureValue float64(int value) { return new MLFeatureValue(value); }
  public static <T extends Enum<?>> MLFeatureValue categorical(T value) { return new MLFeatureValue(value); }
  public static MLFeatureValue className(Class<?> value) { return new MLFeatureValue(value.getName()); }
  public static MLFeatureValue className(Class<?> value, boolean useSimpleName) { return new MLFeatureValue(useSimpleName ? value.getSimpleName() : value.getName()); }

  @Override public String toString() { return String.valueOf(value); }
}
