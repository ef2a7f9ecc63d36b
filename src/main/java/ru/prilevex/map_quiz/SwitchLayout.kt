package ru.prilevex.map_quiz

import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

// Main's content: the current screen, a web page over it and the progress indicator on top
class SwitchLayout(private val main: Main) : FrameLayout(main) {
    var currView: View? = null
        private set
    private var create: (() -> View)? = null
    private var web: WebView? = null
    val progr = ProgressBar(main)

    init {
        addView(progr, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun showView(create: () -> View, h: Boolean = true) {
        this.create = create
        // the screen left stores its state (the survey) before the next one reads it
        currView?.let { removeView(it) }
        val view = create()
        currView = view
        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        if (h) {
            view.visibility = INVISIBLE
            post { view.createSlideXAnimator(true) }
        }
        main.setProgressVisible(false)
    }

    fun setInputEnabled(b: Boolean) = main.setProgressVisible(!b)

    fun showWebPage(url: String) {
        web?.let { removeView(it) }
        web = WebView(main).also {
            it.webViewClient = WebViewClient()
            it.loadUrl(url)
            addView(it, childCount - 1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    fun handleBack(): Boolean {
        web?.let {
            removeView(it)
            web = null
            return true
        }
        if (currView is MenuView) return false
        main.showView(0)
        return true
    }

    fun refresh() {
        create?.let { showView(it, false) }
    }
}
