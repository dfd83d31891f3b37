// Stand-in for the host IDE: the launcher's `settings colors`, the colour settings pages of the descriptor. For each
// page: its name, its text styles (`display name: KEY`), its demo text without the markup, the ranges its
// `<tag>…</tag>` markup marks (`LINE:COL-LINE:COL tag -> KEY`) and the ranges its highlighter colours in the demo text
// (`LINE:COL-LINE:COL KEY`). A tag without a style, an unclosed tag or a key the page does not list is an error.
package host

import com.intellij.openapi.options.colors.ColorSettingsPage

object SettingsCommands {
  /** A range of the demo text marked by a tag. */
  class TagRange(val tag: String, val start: Int, var end: Int = -1)

  fun settings(kind: String): Int {
    if (kind != "colors") return Main.usage()
    var errors = 0
    fun error(message: String) {
      System.err.println("error: $message")
      errors++
    }
    for (page in Descriptor.extensions<ColorSettingsPage>("com.intellij.colorSettingsPage")) {
      println(page.displayName)
      val keys = page.attributeDescriptors.map { it.key }.toSet()
      page.attributeDescriptors.forEach { println("  ${it.displayName}: ${it.key.externalName}") }
      val (text, tags) = parseDemoText(page.demoText, ::error)
      println("[demo]")
      print(text)
      val tagKeys = page.additionalHighlightingTagToDescriptorMap.orEmpty()
      for (range in tags) {
        val key = tagKeys[range.tag]
        println("${Highlighting.position(text, range.start)}-${Highlighting.position(text, range.end)} ${range.tag} -> ${key?.externalName}")
        if (key == null) error("tag <${range.tag}> has no text attributes key") else if (key !in keys) error("key $key of <${range.tag}> is not on the page")
      }
      println("[highlighter]")
      val highlighter = page.highlighter
      val lexer = highlighter.highlightingLexer
      lexer.start(text)
      while (lexer.tokenType != null) {
        for (key in highlighter.getTokenHighlights(lexer.tokenType)) {
          println("${Highlighting.position(text, lexer.tokenStart)}-${Highlighting.position(text, lexer.tokenEnd)} ${key.externalName}")
          if (key !in keys) error("the highlighter's key $key is not on the page")
        }
        lexer.advance()
      }
    }
    return if (errors == 0) 0 else 1
  }

  /** The demo text without its `<tag>`/`</tag>` markup, and the ranges the tags mark in it (tags nest). */
  fun parseDemoText(demoText: String, error: (String) -> Unit): Pair<String, List<TagRange>> {
    val text = StringBuilder()
    val ranges = mutableListOf<TagRange>()
    val open = ArrayDeque<TagRange>()
    var last = 0
    for (match in Regex("<(/?)(\\w+)>").findAll(demoText)) {
      text.append(demoText, last, match.range.first)
      last = match.range.last + 1
      val tag = match.groupValues[2]
      if (match.groupValues[1].isEmpty()) {
        open.addLast(TagRange(tag, text.length).also { ranges += it })
      }
      else if (open.lastOrNull()?.tag == tag) {
        open.removeLast().end = text.length
      }
      else error("</$tag> closes no open <$tag>")
    }
    text.append(demoText, last, demoText.length)
    open.forEach { error("<${it.tag}> is not closed") }
    return text.toString() to ranges
  }
}
