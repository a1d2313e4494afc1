// Stand-in for the IDE platform: a language's part of the Code Folding settings page.
package com.intellij.application.options.editor

import com.intellij.openapi.options.UnnamedConfigurable

interface CodeFoldingOptionsProvider : UnnamedConfigurable
