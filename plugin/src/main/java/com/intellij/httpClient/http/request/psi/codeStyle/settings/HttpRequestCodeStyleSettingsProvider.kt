/*
 * Registers the HTTP request language with the IDE code style settings. createCustomSettings
 * attaches an HttpRequestCodeStyleSettings object to a CodeStyleSettings instance.
 * createConfigurable builds the settings page, whose panel is a tabbed language panel with indent,
 * wrapping and spaces tabs.
 */
package com.intellij.httpClient.http.request.psi.codeStyle.settings

import com.intellij.application.options.CodeStyleAbstractConfigurable
import com.intellij.application.options.CodeStyleAbstractPanel
import com.intellij.application.options.TabbedLanguageCodeStylePanel
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.psi.codeStyle.CodeStyleConfigurable
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider
import com.intellij.psi.codeStyle.CustomCodeStyleSettings

class HttpRequestCodeStyleSettingsProvider : CodeStyleSettingsProvider() {
  override fun createCustomSettings(settings: CodeStyleSettings): CustomCodeStyleSettings {
    return HttpRequestCodeStyleSettings(settings)
  }

  override fun createConfigurable(
    settings: CodeStyleSettings,
    modelSettings: CodeStyleSettings
  ): CodeStyleConfigurable {
    // The anonymous configurable only supplies the panel and takes its title from
    // getConfigurableDisplayName.
    return object : CodeStyleAbstractConfigurable(
      settings,
      modelSettings,
      configurableDisplayName
    ) {
      override fun createPanel(settings: CodeStyleSettings): CodeStyleAbstractPanel {
        // currentSettings is the enclosing configurable's property, while settings is the value
        // passed to createPanel.
        return HttpRequestCodeStyleMainPanel(currentSettings, settings)
      }
    }
  }

  override fun getConfigurableDisplayName(): String {
    // The same localized name serves as the page title.
    return RestClientBundle.message("http.request.element.name")
  }

  internal class HttpRequestCodeStyleMainPanel(currentSettings: CodeStyleSettings, settings: CodeStyleSettings)
    : TabbedLanguageCodeStylePanel(HttpRequestLanguage, currentSettings, settings) {
    /**
     * The tabs are added in this order, and each receives the possibly null settings as given.
     */
    override fun initTabs(settings: CodeStyleSettings?) {
      addIndentOptionsTab(settings)
      addWrappingAndBracesTab(settings)
      addSpacesTab(settings)
    }
  }
}
