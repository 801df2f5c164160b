package com.zalmero.app.util

import android.graphics.Color
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import com.souche.android.router.core.Router
import com.zalmero.app.manager.app.AppConfig
import com.zalmero.app.ui.base.AppActivity
import timber.log.Timber

class TextViewUtils {

    fun getClickableHtml(context: AppActivity, html: String?, routerUrl: String): CharSequence {
        val spannedHtml: Spanned = Html.fromHtml(html)
        val clickableHtmlBuilder = SpannableStringBuilder(spannedHtml)
        // Spans are looked up in the builder, so setLinkClickable can read and remove them there.
        val urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length, URLSpan::class.java)
        for (span in urls) {
            setLinkClickable(context, clickableHtmlBuilder, span, routerUrl)
        }
        return clickableHtmlBuilder
    }

    fun setLinkClickable(
        context: AppActivity,
        clickableHtmlBuilder: SpannableStringBuilder,
        urlSpan: URLSpan?,
        routerUrl: String
    ) {
        val start = clickableHtmlBuilder.getSpanStart(urlSpan)
        val end = clickableHtmlBuilder.getSpanEnd(urlSpan)
        val flags = clickableHtmlBuilder.getSpanFlags(urlSpan)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url: String? = urlSpan?.url
                if (url != null) {
                    Timber.v("Kai_" + url + "   " + routerUrl)
                    if (url.contains("carmu://") || url.contains("InterLgt://")) {
                        Router.start(context, routerUrl)
                    }else if(url.contains("downloadApp://")){
                        AppConfig.checkVersion(context, 0)
                    }
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#264aff")
                ds.isUnderlineText = false // 刪除底線
            }
        }
        // Reusing the link's flags keeps the new span's edge behaviour the same as the old one's.
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags)
        // A tap runs the first ClickableSpan at its spot: the URLSpan would open the href itself.
        clickableHtmlBuilder.removeSpan(urlSpan)
    }

}
