/*
 * Builds a dialog showing a country's name, status, flag (with a second image when its resources
 * exist) and population, then adds a wiki link button to rows whose article title can be found.
 * Everything runs inside runBlocking in the constructor: lookups of four Wikidata-style entity ids
 * and their article titles start on the IO dispatcher while four rows are built, and the
 * constructor then waits for the titles. The title list index must match the row index, because
 * each found title becomes a button on the row at that position. fetchJson performs the HTTP
 * requests, fetchClaimEntityId reads an entity id from a claim, and findWikiTitle reads a sitelink
 * title, falling back to other ids or languages.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONObject

class CountryInfoDialog(
    context: Context,
    val strana: Country
) : ChoiceDialog(context) {
    /**
     * The first and second values of this pair become entity ids 0 and 1 of the lookup, whose
     * links land on the name row and the status row.
     */
    private val location = unpackTriangular(strana.link)
    private val feminine = (strana.name == 116)

    init {
        runBlocking {
            // Started before any view is built, so the network work overlaps layout. The order of
            // entityIds must follow the order in which rows are added to commonInfoContainer.
            val wikiTitlesRequest = async(Dispatchers.IO) {
                val entityIds = intArrayOf(
                    location.first,
                    location.second,
                    fetchClaimEntityId(location.first, 163),
                    fetchClaimEntityId(location.first, 9241)
                )
                // The inner async calls inherit the IO dispatcher, and awaitAll keeps input order.
                // An id of 0, returned when a claim is missing, yields null without a request.
                entityIds.map { async { findWikiTitle(it, locale.language) } }.awaitAll()
            }

            val commonInfoContainer = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
            }

            // The resource name is derived by offset: for example, name 5 gives "c123".
            val countryName = commonInfoContainer.resources.getString(getResId("c${strana.name + 118}", "string"))
            addLabeledRow(commonInfoContainer, R.string.c370, countryName)
            var countryStatus = getStringRes(strana)
            val table = strana.table
            // The status string is wrapped in a template chosen by table. For single-placeholder
            // templates, null is passed as the second argument, which String.format ignores when
            // the template has no second specifier.
            countryStatus = when {
                (table == 470) ->
                    formatTextWithArgs(R.string.decl, countryStatus,
                        commonInfoContainer.resources.getString(R.string.s086))
                (table == 860) ->
                    formatTextWithArgs(R.string.decl, countryStatus,
                        commonInfoContainer.resources.getString(R.string.s105))
                (table == 432) ->
                    formatTextWithArgs(R.string.soaf, countryStatus, null)
                (table == 419) ->
                    formatTextWithArgs(R.string.isra, countryStatus,
                        commonInfoContainer.resources.getString(R.string.s105))
                (table == 149 || table == 159 || table == 817 || table == 870) ->
                    formatTextWithArgs(R.string.nost, countryStatus, null)
                (table == 45) ->
                    formatTextWithArgs(R.string.saip, countryStatus, null)
                else -> countryStatus
            }
            addLabeledRow(commonInfoContainer, R.string.c656, countryStatus)
            val infoPart = LinearLayout(context)
            infoPart.addView(CaptionTextView(context, "${infoPart.resources.getString(R.string.c769)}:"))
            val flagCoatContainer = LinearLayout(context).also {
                it.orientation = LinearLayout.VERTICAL
            }
            flagCoatContainer.addView(ImageView(context).also {
                it.setIconById(strana.name)
                it.adjustViewBounds = true
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            infoPart.addView(flagCoatContainer,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f
                ).withStandardMargins()
            )

            // Only when either lookup gives a positive id does the row get the second image column
            // and both captions. Otherwise the flag alone fills the row, with no caption.
            val coatPathId = getResId("w${strana.name + 510}", "string")
            val coatImageId = getResId("f${strana.name + 510}", "drawable")
            if ((coatPathId > 0) || (coatImageId > 0)) {
                infoPart.addView(
                    LinearLayout(context).also {
                        it.orientation = LinearLayout.VERTICAL
                        it.addView(ImageView(context).also {
                            it.setIconById(strana.name + 411)
                            it.adjustViewBounds = true
                        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
                        addFormattedTitle(it, if (feminine) R.string.rag2 else R.string.sf)
                    },
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1f
                    ).withStandardMargins())
                addFormattedTitle(flagCoatContainer, if (feminine) R.string.rag1 else R.string.cf)
            }
            commonInfoContainer.addView(infoPart,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bannerWidth
                ).withStandardMargins()
            )

            // Example: nasel 25 and mnog 3 give 125 × 1000 = 125000, shown as "125,000" with the
            // default locale's grouping separator.
            val population = (strana.nasel + 100).toFloat() *
                    Math.pow(10.0, strana.mnog.toDouble()).toFloat()
            addLabeledRow(commonInfoContainer, R.string.c981,
                "%,d".format(population.toInt()))

            customView = commonInfoContainer
            // The four rows already exist at this point, so the link buttons can be appended to
            // them.
            val wikiTitles = wikiTitlesRequest.await()


            // Rows by index are 0 name, 1 status, 2 images, 3 population. Each one is a
            // LinearLayout, so the cast holds. Inserting a row earlier would attach links to the
            // wrong rows.
            wikiTitles.forEachIndexed { i, titleLanguagePair ->
                if (titleLanguagePair != null) {
                    (customView as LinearLayout).getChildAt(i).apply {
                        (this as LinearLayout).addView(MapCellView(context, "wika") {
                            // The pair's second value is the language that matched, which may be
                            // "en" after a fallback.
                            activity.showWiki(titleLanguagePair.first, titleLanguagePair.second)
                            dismiss()
                        })
                    }
                }
            }
        }
    }

    /**
     * The caption sits on the left, and the value takes all remaining width through weight 1.
     */
    private fun addLabeledRow(container: LinearLayout, labelId: Int, valueString: String) {
        container.addView(
            LinearLayout(container.context).apply {
                addView(CaptionTextView(context, "${resources.getString(labelId)}:"))
                addView(TextView(context).also { it.text = valueString },
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).withStandardMargins()
        )
    }

    private fun formatTextWithArgs(stringId: Int, arg1: String?, arg2: String?): String {
        return context.resources.getString(stringId)
            .format(arg1, arg2)
    }

    private fun addFormattedTitle(container: LinearLayout, stringId: Int) {
        container.addView(TextView(container.context).also {
            val flagString = it.resources.getString(stringId)
            // The inserted word is lowercased with the dialog's locale before being placed into
            // the caption template.
            val replacement = it.resources.getString(if (feminine) R.string.str else R.string.c769)
            val lowercasedReplacement = replacement.lowercase(locale)
            it.text = String.format(flagString, lowercasedReplacement)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.resources.getDimension(R.dimen.mal_font))
        }, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
    }

    /**
     * Trace for language "ru" with codeToValue[X] = Y: a miss on X tries Y in "ru", and a miss
     * there retries Y in "en". If X has no codeToValue entry at all, a first miss returns null
     * with no English retry.
     */
    private fun findWikiTitle(wikiDataEntity: Int, language: String, previousAttempts: Int = 0): Pair<String, String>? {
        if (wikiDataEntity == 0) return null
        val site = "${language}wiki"
        // Locale.US keeps the entity digits ASCII whatever the device locale.
        val url = res.getString(R.string.popa).format(Locale.US, wikiDataEntity, site)
        val response = fetchJson(url, true) ?: return null

        return response.getJSONObject("entities")
            .getJSONObject("Q" + wikiDataEntity)
            .getJSONObject("sitelinks").let {
                    // An absent sitelink for this site turns the chain to null, which leads into
                    // the fallback block below.
                    if (it.isNull(site)) null else it
                }
            ?.getJSONObject(site)
            ?.getString("title")?.let { Pair(it, language) } ?: run {
                    // fallbackAttempts counts the misses of this one lookup, its retries
                    // included. The first miss tries the alternate id from codeToValue. The
                    // second miss, or a first miss whose alternate is 0, retries in English. A miss
                    // in English ends with null.
                    val fallbackAttempts = previousAttempts + 1
                    val anotherId = codeToValue[wikiDataEntity]
                    if ((fallbackAttempts == 1) && (anotherId != null) && (anotherId != 0)) {
                        findWikiTitle(anotherId, language, fallbackAttempts)
                    } else if ((language != "en") &&
                        ((fallbackAttempts == 2) || (fallbackAttempts == 1 && anotherId == 0))) {
                        findWikiTitle(wikiDataEntity, "en", fallbackAttempts)
                    } else null
                }
    }

    /**
     * Sends one request and returns the parsed body, or null on a non-200 code or any exception.
     * Error messages are shown only when reportErrors is true.
     */
    private fun fetchJson(query: String, reportErrors: Boolean = true) : JSONObject? {
        val url = serverUrl(String.format(res.getString(R.string.opa), query))
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.setRequestProperty("USER-AGENT", agent)
        conn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5")
        conn.doOutput = true
        try {
            // Reading responseCode performs the request, so connection failures land in the catch
            // below.
            val responseCode: Int = conn.responseCode
            if (responseCode != 200) {
                if (reportErrors) {
                    activity.showErrorAsync(R.string.gail)
                }
                return null
            }

            val buffer = StringBuffer()
            // Lines are joined without their terminators, which JSON parsing tolerates.
            InputStreamReader(conn.inputStream).buffered().forEachLine { buffer.append(it) }
            return JSONObject(buffer.toString())
        } catch (ex: Throwable) {
            if (reportErrors) {
                activity.showErrorAsync(R.string.wail)
            }
            return null
        }
    }

    /**
     * Takes the first value of claim P<claimNumber> and strips its leading letter: "Q123" gives
     * 123. It returns 0 when the fetch fails or the claim is absent. Errors are not reported, so a
     * missing claim just leaves its row without a link.
     */
    private fun fetchClaimEntityId(wikiDataEntity: Int, claimNumber: Int): Int {
        val url = String.format(res.getString(R.string.hopa), wikiDataEntity)
        return fetchJson(url, false)?.let {
            it.getJSONObject("claims").takeIf {
                it.has("P" + claimNumber)
            }?.let {
                it.getJSONArray("P" + claimNumber)
                    .getJSONObject(0)
                    .getJSONObject("mainsnak")
                    .getJSONObject("datavalue")
                    .getJSONObject("value")
                    .getString("id")
                    .drop(1).toInt()
            } ?: 0
        } ?: 0
    }

    companion object {
        /**
         * Must be assigned before any dialog is constructed, because the requests in init read it
         * outside the try block.
         */
        lateinit var agent: String
    }
}
