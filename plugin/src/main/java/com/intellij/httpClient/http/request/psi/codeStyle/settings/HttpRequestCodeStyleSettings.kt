package com.intellij.httpClient.http.request.psi.codeStyle.settings

import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CustomCodeStyleSettings

/** The request language's own code style options: it has none beside the common ones. */
class HttpRequestCodeStyleSettings(container: CodeStyleSettings) : CustomCodeStyleSettings("HttpRequestCodeStyleSettings", container)
