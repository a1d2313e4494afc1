// Stand-in for the IDE platform: a window of the IDE (a project's frame).
package com.intellij.openapi.wm;

public interface IdeFrame {
}
