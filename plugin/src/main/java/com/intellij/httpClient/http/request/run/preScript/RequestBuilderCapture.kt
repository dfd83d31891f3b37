package com.intellij.httpClient.http.request.run.preScript

import com.intellij.httpClient.converters.RequestBuilder
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * A request builder that builds nothing: it only keeps the body text the converter hands over in
 * [body] (the text of a body that is one file reference is read from that file). Other parts are ignored.
 */
internal class RequestBuilderCapture(private val body: Ref.ObjectRef<String?>) : RequestBuilder<Unit, RequestBuilder.RequestFormBodyPart> {
  override fun withTextToSend(text: String) {
    body.element = text
  }

  override fun withFileToSend(file: File) {
    body.element = file.readText()
  }

  override fun build() {}
}
