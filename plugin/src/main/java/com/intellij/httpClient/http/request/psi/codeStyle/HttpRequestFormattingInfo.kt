/*
 * Builds the wrap and spacing objects that HTTP request formatting blocks share, reading the
 * language's common code style settings.
 */
package com.intellij.httpClient.http.request.psi.codeStyle

import com.intellij.formatting.SpacingBuilder
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.*
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CommonCodeStyleSettings

internal class HttpRequestFormattingInfo(private val settings: CodeStyleSettings) {
  /**
   * This is a getter rather than a stored value, so each lazy initializer below reads the settings
   * when it first runs.
   */
  private val httpSettings: CommonCodeStyleSettings get() = settings.getCommonSettings(HttpRequestLanguage)

  /**
   * An unrecognized legacy wrap code falls back to NONE here, but to ALWAYS for form parameters
   * below.
   */
  val parameterWrap: Wrap by lazy {
    Wrap.createWrap(WrapType.byLegacyRepresentation(httpSettings.CALL_PARAMETERS_WRAP) ?: WrapType.NONE, true)
  }
  val formParametersWrap: Wrap by lazy {
    Wrap.createWrap(WrapType.byLegacyRepresentation(httpSettings.METHOD_PARAMETERS_WRAP) ?: WrapType.ALWAYS, true)
  }

  /**
   * Spaces around = in form parameters follow the assignment-operator option, and the space before
   * & follows the before-comma option.
   */
  val spacingBuilder: SpacingBuilder by lazy {
    SpacingBuilder(httpSettings)
      .aroundInside(EQUALS, FORM_URLENCODED_PARAMETER)
      .spaceIf(httpSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS)
      .beforeInside(AND, FORM_URLENCODED_BODY)
      .spaceIf(httpSettings.SPACE_BEFORE_COMMA)
  }
}
