// Stand-in for the IDE platform: base of the Introduce/Extract refactoring actions.
package com.intellij.refactoring.actions;

public abstract class IntroduceActionBase extends BasePlatformRefactoringAction {
}
