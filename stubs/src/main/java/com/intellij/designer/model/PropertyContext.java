// Stand-in for the IDE platform's UI designer: the context a property is rendered or edited in.
package com.intellij.designer.model;

public interface PropertyContext {
}
