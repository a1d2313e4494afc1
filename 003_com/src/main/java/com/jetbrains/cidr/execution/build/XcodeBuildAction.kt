/*
 * Lists the Xcode build and clean actions, and maps each one to a scheme command type whose
 * integer value is passed on through jbSchemeCommandTypeIntValue.
 */
package com.jetbrains.cidr.execution.build

enum class XcodeBuildAction(private val schemeCommandType: JBSchemeCommandType) {
  BUILD_FOR_LAUNCH(JBSchemeCommandType.LAUNCH),
  BUILD_FOR_TEST(JBSchemeCommandType.TEST),
  BUILD_FOR_DOCS(JBSchemeCommandType.LAUNCH),
  CLEAN_FOR_LAUNCH(JBSchemeCommandType.LAUNCH),
  CLEAN_FOR_TEST(JBSchemeCommandType.TEST);

  val isClean: Boolean
    get() = this == CLEAN_FOR_LAUNCH || this == CLEAN_FOR_TEST

  val isBuild: Boolean
    get() = this == BUILD_FOR_LAUNCH || this == BUILD_FOR_DOCS || this == BUILD_FOR_TEST

  /**
   * Example: BUILD_FOR_DOCS and CLEAN_FOR_LAUNCH both give 0, while BUILD_FOR_TEST and
   * CLEAN_FOR_TEST give 1.
   */
  fun jbSchemeCommandTypeIntValue(): Int = schemeCommandType.intValue

  // Command types of scheme actions, each with its integer value.
  private enum class JBSchemeCommandType private constructor(val intValue: Int) {
    LAUNCH(0),
    TEST(1),
    PROFILE(2),
    ARCHIVE(3),
    ANALYZE(4),
    LAUNCH_FOR_PGO(5),
    TEST_FOR_PGO(6)
  }
}
