// Stand-in for the IDE platform: creates a classifier that groups/orders completion items on top of the next one.
package com.intellij.codeInsight.lookup;

public abstract class ClassifierFactory<T> {
  private final String id;

  protected ClassifierFactory(String id) {
    this.id = id;
  }

  public String getId() { return id; }

  public abstract Classifier<T> createClassifier(Classifier<T> next);
}
