// Stand-in for the IDE platform: a member offered by a member chooser, grouped under its parent node.
package com.intellij.codeInsight.generation;

public interface ClassMember extends MemberChooserObject {
  MemberChooserObject getParentNodeDelegate();
}
