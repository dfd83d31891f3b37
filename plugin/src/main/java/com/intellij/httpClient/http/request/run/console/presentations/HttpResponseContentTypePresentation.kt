/*
 * Shows the response's content type as a clickable inlay, but only when the type has a MIME value
 * and is not predefined. print places an inlay built by updatableText after the headers. Clicking
 * the inlay opens createChangeMimeTypeMarkPopup, which offers one MarkMimeTypeAction per mark.
 * Choosing a row toggles that mark in HttpClientUserMimeTypeRegistry, which holds the shared
 * state. When the popup closes with a choice, the update callback is called and the inlay text is
 * read again from the registry.
 */
package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.presentation.BiStatePresentation
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.httpClient.execution.HttpClientUserMimeTypeRegistry
import com.intellij.httpClient.execution.HttpClientUsersMimeTypes
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientSession
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseCustomPresentation
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.ui.EmptyIcon
import org.jetbrains.annotations.Nls
import javax.swing.Icon

/**
 * A null mark means the user has not marked the type, so the plain message is used; otherwise the
 * mark's presentable name is added to the text.
 */
private fun messageForMimeType(mimeType: String): @Nls String {
  val mark = HttpClientUsersMimeTypes.usersMimeTypeMark(mimeType)
  return if (mark == null) {
    RestClientBundle.message("http.request.mime.type.registry.inlay.text", mimeType)
  }
  else {
    RestClientBundle.message("http.request.mime.type.registry.inlay.with.mark.text", mimeType, mark.presentableName)
  }
}

internal fun InlayPresentationFactory.updatableText(mimeType: String): Pair<InlayPresentation, () -> Unit> {
  // Each call of the provider reads the registry again, so the text always reflects the current
  // mark.
  val presentationProvider: () -> InlayPresentation = { text(messageForMimeType(mimeType)) }
  // Both states share one provider, so flipState changes nothing visible. The flip only forces the
  // inlay to be rebuilt with fresh text, which is why the returned lambda serves as the update
  // callback.
  val biStatePresentation = BiStatePresentation(presentationProvider, presentationProvider, true)
  return biStatePresentation to { biStatePresentation.flipState() }
}

internal fun createChangeMimeTypeMarkPopup(editor: Editor, mimeType: String, updateOnChange: () -> Unit): ListPopup {
  // One row for each mark value, in enum order.
  val options = HttpClientUserMimeTypeRegistry.MimeTypeMark.values().map { MarkMimeTypeAction(mimeType, it) }
  // The event carries an empty context. The actions never read it, because isSelected and
  // actionPerformed use only their own mimeType and mark.
  val e: AnActionEvent = AnActionEvent.createFromDataContext("", null, SimpleDataContext.EMPTY_CONTEXT)

  return JBPopupFactory.getInstance()
    .createListPopup(object : BaseListPopupStep<MarkMimeTypeAction>(RestClientBundle.message("http.request.mime.type.registry.action.popup.title", StringUtil.shortenTextWithEllipsis(mimeType, 20, 4, true)), options) {
      override fun getIconFor(value: MarkMimeTypeAction): Icon? {
        // The empty 13-pixel icon keeps unchecked rows aligned with the checked one.
        if (value.isSelected(e)) return AllIcons.Actions.Checked
        return EmptyIcon.ICON_13
      }

      override fun getTextFor(value: MarkMimeTypeAction): String {
        return value.templatePresentation.text
      }

      override fun onChosen(selectedValue: MarkMimeTypeAction, finalChoice: Boolean): PopupStep<*>? {
        // doFinalStep closes the popup and then runs the action, so the registry changes before
        // onClosed reports an OK close.
        return doFinalStep { selectedValue.actionPerformed(e) }
      }
    }).also { listPopup ->
      listPopup.addListener(object : JBPopupListener {
        override fun onClosed(event: LightweightWindowEvent) {
          // A cancelled popup changed nothing, so the inlay is neither refreshed nor refocused.
          if (!event.isOk) return
          // The refresh and the refocus are queued for later, so they run after the popup has
          // closed rather than from inside its close callback.
          invokeLater { updateOnChange() }
          invokeLater { editor.contentComponent.requestFocusInWindow() }
        }
      })
    }
}

/**
 * The content type of a response, for a type the plug-in does not know: an inlay whose popup marks the type as JSON,
 * XML, text or binary, which decides how later bodies of the type are shown.
 */
class HttpResponseContentTypePresentation : HttpResponseCustomPresentation {
  override val order: HttpResponseCustomPresentation.Order = HttpResponseCustomPresentation.Order.AFTER_HEADER

  override fun print(response: CommonClientResponse, requestPointer: SmartPsiElementPointer<HttpRequest>, printer: HttpClientMessagePrinter) {
    // A response without a MIME type gets no inlay.
    val mimeType = HttpClientSession.of(response).contentType.mimeType ?: return
    if (HttpClientUserMimeTypeRegistry.isPredefinedMimeType(mimeType)) return
    // The inlay is placed at the printer's current position with offset 0.
    printer.addInlineElementOnCurrentPosition(0) { editor ->
      val factory = PresentationFactory(editor)
      val (text, update) = factory.updatableText(mimeType)
      // update is passed to the popup, so a choice there refreshes this inlay's text.
      PresentationRenderer(factory.referenceOnHover(factory.roundWithBackground(text)) { _, _ ->
        createChangeMimeTypeMarkPopup(editor, mimeType, update).showInBestPositionFor(editor)
      })
    }
  }
}

/** Marks [mimeType] as [mark], or takes the mark off when the type has it. */
internal class MarkMimeTypeAction(private val mimeType: String, private val mark: HttpClientUserMimeTypeRegistry.MimeTypeMark) :
  AnAction(mark.presentableName) {
  /**
   * Compares the mark stored in the registry now, not the mark at the time the popup opened.
   */
  fun isSelected(e: AnActionEvent): Boolean = HttpClientUserMimeTypeRegistry.getInstance().mimeTypeMark(mimeType) == mark

  override fun actionPerformed(e: AnActionEvent) {
    val registry = HttpClientUserMimeTypeRegistry.getInstance()
    // Choosing the already-selected mark removes it; choosing any other mark replaces the current
    // one.
    if (isSelected(e)) registry.unmarkIf(mimeType, mark) else registry.markAs(mimeType, mark)
  }
}
