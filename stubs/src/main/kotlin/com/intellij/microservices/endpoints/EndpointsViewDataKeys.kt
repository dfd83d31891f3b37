// Stand-in for the host IDE API (microservices): the data of the Endpoints view for its actions: the endpoints
// selected in it. The stand-in has no such view; the launcher's `action ID FILE POS` selects the endpoints declared
// at POS (see host.PanelCommands).
package com.intellij.microservices.endpoints

import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.actionSystem.DataKey

object EndpointsViewDataKeys {
  @JvmField
  val SELECTED_URL_TARGETS: DataKey<List<UrlTargetInfo>> = DataKey.create("Endpoints.SelectedUrlTargets")
}
