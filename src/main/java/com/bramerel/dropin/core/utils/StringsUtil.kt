/*
 * Converts a small HTML subset into a Compose AnnotatedString and returns the link targets it met;
 * it also chunks lists and maps null strings to empty. applyHtmlTag picks a handler by the leading
 * tag, and all handlers append into one shared builder. handlePTag cuts out paragraphs and hands
 * their bodies to handleStyle. handleStyle walks the text character by character, tracks italic,
 * underline and bold flags, and passes each anchor to handleLink. handleLink wraps the anchor text
 * in a string annotation keyed by its target, then sends the text that follows back to
 * handleStyle.
 */
package com.bramerel.dropin.core.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

private const val TAG = "StringsUtil"

/**
 * Pairs of opening and closing markers; aTag's opening part stops at "href=" because the quoted
 * target follows it.
 */
private val pTag = "<p>" to "</p>"
private val iTag = "<i>" to "</i>"
private val uTag = "<u>" to "</u>"
private val strongTag = "<strong>" to "</strong>"
private val aTag = "<a href=" to "</a>"

val linkStyle =
    SpanStyle(color = Color.Blue, textDecoration = TextDecoration.Underline)

/**
 * input一个list，及每个子list的size，splitList会将input按照size切割成多个子list，子list的size都相同，最后放在一个list当中
 * 例如 input = [“a”，“b”，“c”，“d”，“e”]，size为3，
 * 则输出的结果为[ [“a”，“b”，“c”]，[“d”，“e”]]
 */
fun <T> List<T>.splitBySize(sectionSize: Int): List<List<T>> {
    // An empty list returns before the size check, so even a sectionSize of 0 is accepted for it.
    if (this.isEmpty()) return emptyList()

    if (sectionSize <= 0) throw IllegalArgumentException("sectionSize must > 0")

    val sectionList: MutableList<List<T>> = mutableListOf()

    /** 一组就够了 **/
    if (sectionSize > this.size) {
        // A sectionSize equal to the list size goes to the else branch and still yields one
        // section, because finalQuotient is 0.
        sectionList.add(this)
    } else {
        /** 商 **/
        val quotient: Int = this.size / sectionSize
        /** 余 **/
        val remainder: Int = this.size % sectionSize

        /** 余数为0可以直接按照指定大小分组，反之多加一组 **/
        val finalQuotient = if (remainder == 0) quotient - 1 else quotient

        // Example: 5 items with size 3 give quotient 1 and remainder 2, so i runs over 0..1 and
        // the second slice ends at 3 + 2 = 5; 6 items give remainder 0, so finalQuotient is 1 and
        // there are two full slices.
        for (i in 0..finalQuotient) {
            val startIndex = i * sectionSize
            val endIndexCandidate = startIndex + sectionSize
            val endIndex = if (endIndexCandidate > this.size) startIndex + remainder else endIndexCandidate

            // subList returns views backed by the receiver, so the sections follow later changes
            // to a mutable source.
            sectionList.add(this.subList(startIndex, endIndex))
        }
    }
    return sectionList
}

/**
 * 处理字符串中的html标签
 * 支持标签：<p>，</p>，<i>，</i>，<u>，</u>，<strong>，</strong>，<a></a>
 */
fun String.applyHtmlTag(): Pair<AnnotatedString, List<String>?> {
    "applyHtmlTag".logI(TAG)
    this.logI(TAG)
    var linkList: List<String>? = null

    val builder = AnnotatedString.Builder()
    // Only the leading tag decides the handler; a string that starts with anything else produces
    // an empty AnnotatedString and a null link list.
    when {
        this.startsWith(pTag.first) -> {
            linkList = handlePTag(builder, this)
        }
        this.startsWith(iTag.first) -> {
            linkList = handleStyle(builder, this)
        }
        this.startsWith(uTag.first) -> {
            linkList = handleStyle(builder, this)
        }
        this.startsWith(strongTag.first) -> {
            linkList = handleStyle(builder, this)
        }
        this.startsWith(aTag.first) -> {
            linkList = handleLink(builder, this)
        }
    }
    return builder.toAnnotatedString() to linkList
}

private fun handlePTag(builder: AnnotatedString.Builder, it: String): List<String>? {
    var html = it
    val linkList = mutableListOf<String>()
    while (true) {
        if (!html.contains(pTag.first)) break

        builder.append("\n")

        // Each pass pairs the first <p> with the first </p>, wraps that body in newlines and cuts
        // the pair out; text outside any paragraph is never appended.
        val pStartIndex = html.indexOf(pTag.first)
        val pEndIndex = html.indexOf(pTag.second)

        val innerTagHtml = html.substring((pStartIndex + pTag.first.length), pEndIndex)

        val linksInner = handleStyle(builder, innerTagHtml)
        linksInner?.let { linkList.addAll(it) }

        builder.append("\n")

        html = html.removeRange(pStartIndex, pEndIndex + pTag.second.length).toString()
    }
    // ifEmpty turns "no links" into null, matching handleStyle's null for plain text.
    return linkList.ifEmpty { null }
}

private fun handleStyle(
    builder: AnnotatedString.Builder,
    html: String,
    isLinkStyle: Boolean = false,
): List<String>? {

    // Without any supported opening tag, the text is copied verbatim and null is returned; past
    // this point the result is a list, possibly empty.
    if (!html.contains(uTag.first)
        && !html.contains(iTag.first)
        && !html.contains(strongTag.first)
        && !html.contains(aTag.first)
    ) {
        builder.append(html)
        return null
    }

    var index = 0
    var isU = false
    var isI = false
    var isStrong = false

    val linkList = mutableListOf<String>()

    // Every character gets its own span built from the current flags; link styling adds blue
    // colour and underline on top.
    fun append() {
        val char = html[index]
        index++
        builder.withStyle(
            SpanStyle(
                color = if (isLinkStyle) Color.Blue else Color.Unspecified,
                fontWeight = if (isStrong) FontWeight.Bold else null,
                textDecoration = if (isU || isLinkStyle) TextDecoration.Underline else null,
                fontStyle = if (isI) FontStyle.Italic else null
            )
        ) {
            append(char)
        }
    }

    // The flags are booleans, not counters, so a closing tag clears its style even after repeated
    // openings. A '<' that starts no known tag falls to append and is written as a literal
    // character.
    fun appendTag() {
        when {
            html.startsWith(uTag.first, index) -> {
                isU = true
                index += uTag.first.length
            }
            html.startsWith(uTag.second, index) -> {
                isU = false
                index += uTag.second.length
            }
            html.startsWith(iTag.first, index) -> {
                isI = true
                index += iTag.first.length
            }
            html.startsWith(iTag.second, index) -> {
                isI = false
                index += iTag.second.length
            }
            html.startsWith(strongTag.first, index) -> {
                isStrong = true
                index += strongTag.first.length
            }
            html.startsWith(strongTag.second, index) -> {
                isStrong = false
                index += strongTag.second.length
            }
            html.startsWith(aTag.first, index) -> {
                // The slice from the anchor start through the first following </a> goes to
                // handleLink, and index then skips past it.
                val linkEnd = html.substring(index).indexOf(aTag.second)

                val linkIndex = index + linkEnd

                val a = html.substring(index, (linkIndex + aTag.second.length))

                val linksInner = handleLink(builder, a)
                linksInner?.let { linkList.addAll(it) }
                index += (linkEnd + aTag.second.length)
            }
            else -> append()
        }
    }

    while (index < html.length) {
        if (html[index] == '<') {
            appendTag()
        } else {
            append()
        }
    }

    return linkList
}

private fun handleLink(
    builder: AnnotatedString.Builder,
    it: String,
): List<String>? {

    var html = it

    if (!html.contains(aTag.first)) return null

    val linkList = mutableListOf<String>()

    while (true) {
        if (!html.contains(aTag.first)) break

        // the link is always read from the original input
        val linkStartIndex = (aTag.first.length)
        val linkEndIndex = it.indexOf('>')
        val link = it.substring(linkStartIndex, linkEndIndex)
            .replace("\"", "")
        linkList.add(link)

        // Example: for <a href="x.com">Go</a>, the link is x.com (5 chars) after the 8-character
        // prefix. 8 + 5 + 3 = 16 is the index just after '>', where the 3 covers the two stripped
        // quotes and the '>'.
        val styleStartIndex = linkStartIndex + link.length + 3
        val styleEndIndex = html.indexOf(aTag.second)

        val style = html.substring(styleStartIndex, styleEndIndex)
        val rest = html.substring(styleEndIndex + aTag.second.length)

        if (style.startsWith(uTag.first)
            || style.startsWith(strongTag.first)
            || style.startsWith(iTag.first)
        ) {
            // The link is both the annotation's tag and its item, so the span can be found later
            // by that string; pop closes the annotation after the anchor text.
            builder.pushStringAnnotation(link, link)
            handleStyle(builder, style, true)
            builder.pop()
            // Clearing html ends the loop once the styled anchor content has been rendered.
            html = ""
        } else {
            builder.pushStringAnnotation(link, link)
            builder.withStyle(linkStyle) {
                append(style)
            }
            builder.pop()

            // What is left holds only the anchor text and its closing tag, which normally contains
            // no "<a href=", so the loop ends here as well.
            html = html.substring(styleStartIndex, styleEndIndex + aTag.second.length)
        }

        // Text after the first </a>, including any further anchors, is rendered by handleStyle,
        // which also collects their links.
        handleStyle(builder, rest)?.let { linkList.addAll(it) }
    }
    return linkList.ifEmpty { null }
}

/**
 * Returns an empty string for null and the receiver otherwise.
 */
fun String?.beString() = this ?: ""
