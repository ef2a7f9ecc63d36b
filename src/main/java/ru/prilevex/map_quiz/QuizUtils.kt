/*
 * Shared quiz helpers: preference and resource access through the globals sharedPref, pack and
 * res, which must be assigned before any helper using them runs, plus measuring and animation
 * utilities, small numeric encodings and a fire-and-forget POST to the quiz server. The resource
 * helpers build identifier names from prefixes and look them up in pack, where 0 means not found.
 * The animators share the sizeTimestamp duration.
 */
package ru.prilevex.map_quiz

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ArrayRes
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.sqrt

lateinit var sharedPref: SharedPreferences
lateinit var pack:String
lateinit var res:Resources
var appVersion = 0

fun <T> Array<T>.swap(index1:Int,index2:Int) {
    val first = this[index1]
    this[index1] = this[index2]
    this[index2] = first
}

/**
 * Skips only GONE children, so INVISIBLE ones still reach delegate.
 */
fun ViewGroup.forEachVisibleChild(delegate: (View)->Unit) {
    if(childCount > 0) {
        for(i in 0..(childCount-1)) {
            val view = getChildAt(i)
            if(view.visibility != View.GONE) delegate(view)
        }
    }
}

/**
 * Returns 1 for zero or negative n; factorial(4) folds 1*2*3*4 into 24.
 */
fun factorial(n: Int): Int {
    return if (n > 0) (1..n).reduce { product, k -> product * k } else 1
}

/**
 * Splits triangular index m: temp is the largest row with temp*(temp+1)/2 <= m, j is the offset
 * into that row, and the pair is (temp - j, j). For m = 4, temp = 2 and j = 1, which gives (1, 1).
 */
fun unpackTriangular(m: Long): Pair<Int, Int> {
    val temp = floor((-1 + sqrt(1 + 8.0 * m)) / 2).toLong()
    val j = m - (temp * temp + temp) / 2
    return (temp - j).toInt() to j.toInt()
}

fun ceilToInt(d: Float) = ceil(d).toInt()

// Same rule as View.resolveSize: EXACTLY takes the spec size, AT_MOST caps the desired size
fun resolveSize(size: Int, measureSpec: Int): Int {
    var result = size
    val mode = MeasureSpec.getMode(measureSpec)
    val specSize = MeasureSpec.getSize(measureSpec)
    if (mode == MeasureSpec.EXACTLY) {
        result = specSize
    } else if (mode == MeasureSpec.AT_MOST) {
        result = result.coerceAtMost(specSize)
    }
    return result
}

val locale: Locale
    get()= res.configuration.let {
        // Android N and later have a locale list, whose first entry is used here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) it.locales[0] else it.locale
    }

fun Resources.getIntArrayList(@ArrayRes id: Int): List<Int> {
    // Discards the array's first element and returns the rest.
    return getIntArray(id).drop(1)
}

fun signOf(b:Boolean) = if(b) 1f else -1f

fun intSignOf(b:Boolean) = if(b) 1 else -1

fun getIntPref(key:String, default: Int = 0) = sharedPref.getInt(key, default)

/**
 * Packs the flag into the lowest bit, so encode(5, true) is 11 and encode(5, false) is 10.
 */
fun encode(value:Int, flag:Boolean) = (value shl 1) or if(flag) 1 else 0

fun LinearLayout.LayoutParams.withStandardMargins() = apply {
    setMargins(paddingSmall, paddingSmall, paddingSmall, paddingSmall)
}

/**
 * Tests bit number this of value. For 2 isBitSet 6, masking 6 with 4 gives 4, and shifting right
 * by 2 gives 1, so the result is true.
 */
infix fun Int.isBitSet(value: Int) = (value and (1 shl this)shr this) == 1

// A non-zero dp value never rounds to zero pixels
fun roundToInt(value: Float) = value.dpToPx().run{
    // Rounds half away from zero. A value that converts to 0.2 px gives 0 here, which the next
    // step lifts to 1.
    if(this >= 0) (this + 0.5f).toInt() else (this-0.5f).toInt()
}.let {
    if (it == 0) {
        if (value == 0f) 0 else if (value > 0f) 1 else -1
    } else it
}

/**
 * True only when timings holds a value for key that is larger than appVersion.
 */
fun isVersionNewer(key: String) = timings[key]?.let { appVersion < it } ?: false

/**
 * Fills rectArea with the area inside the padding, widened by half of paddingTiny on every side.
 */
fun View.getPaddedBounds(rectArea: RectF) = rectArea.set(
    paddingLeft-paddingTiny/2f, paddingTop-paddingTiny/2f,
    measuredWidth - paddingRight + paddingTiny/2f,
    measuredHeight - paddingBottom + paddingTiny/2f
)

private var requestQueue: RequestQueue? = null

/**
 * Builds the request queue on the first call and reuses it, and the empty listeners ignore both
 * the response and errors.
 */
fun Context.sendApiRequest(apiFun:String, jObject: JSONObject): Request<JSONObject> = (requestQueue
    ?: Volley.newRequestQueue(applicationContext).also { requestQueue = it }).add(JsonObjectRequest(
        Request.Method.POST, serverUrl("https://quiz-api.example/api/$apiFun.php"), jObject, {}, {})
)

// The system property mapquiz.server (as http://127.0.0.1:8080) replaces the scheme and host of the server URLs
fun serverUrl(url: String) = System.getProperty("mapquiz.server")?.let { url.replace(Regex("^\\w+://[^/]+"), it) } ?: url

/**
 * Builds a child measure spec from the width or height that dim reads from layoutParams.
 * WRAP_CONTENT becomes UNSPECIFIED and MATCH_PARENT becomes AT_MOST, both carrying container, and
 * a fixed size becomes EXACTLY that size.
 */
fun View.measureSpecFor(container:Int, dim:ViewGroup.LayoutParams.()->Int) : Int {
    return when (val childDimension = layoutParams.dim()) {
        ViewGroup.LayoutParams.WRAP_CONTENT -> MeasureSpec.makeMeasureSpec(container, MeasureSpec.UNSPECIFIED)
        ViewGroup.LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(container, MeasureSpec.AT_MOST)
        else -> MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY)
    }
}

/**
 * Tries the string named from country.table first and falls back to the one named from
 * country.name when the first identifier is 0.
 */
fun getStringRes(country:Country) = res.getString(
    getResId("s" + (country.table + 109), "string").nonZeroOr(getResId("c" + (country.name + 118), "string"))
)
/**
 * Returns otherwise only when the receiver equals 0, the value getIdentifier gives for a missing
 * resource.
 */
infix fun <T> T.nonZeroOr(otherwise:T) = if(this == 0) otherwise else this

fun View.distanceFromViewCenter(p: PointF) = distance(PointF(x + width / 2f, y + height / 2f), p)

fun getResId(name:String, type:String) = res.getIdentifier(name, type, pack)

/**
 * Shifts the index by one, then draws the matching string resource through SvgPathDrawable if it
 * exists, or sets the drawable resource otherwise.
 */
fun ImageView.setIconById(i:Int): ImageView {
    (1+i).let {
        val id = getResId("w" + (it + 98), "string")
        if (id == 0) setImageResource(getResId("f" + (it + 98), "drawable"))
        else setImageDrawable(SvgPathDrawable(id))
    }
    return this
}

fun distance(p1:PointF,p2:PointF):Float = hypot(p2.x - p1.x, p2.y - p1.y)

fun getStringOrEmpty(i: Int):String {
    val id = getResId(i.cellCode(), "string")
    // getIdentifier returns 0 for an unknown name, so a non-positive id yields an empty string.
    return if (id > 0) res.getString(id) ?: "" else ""
}

/**
 * Shows the points stored in timings for country and enables this view again on dismissal. If
 * formatting throws IndexOutOfBoundsException, a geoerr report with the language and the points is
 * posted, and then an exception is thrown.
 */
fun View.showScoreDialog(country: String): ChoiceDialog {
    val dialog = ChoiceDialog(context)
    dialog.setTitleRes(R.string.vnim)
    var points = -1
    try {
        points = timings[country]!!
        dialog.setMessageText(String.format(resources.getString(R.string.nado),
            resources.getQuantityString(R.plurals.ochko, points, points)))
        dialog.dismissAction = { this@showScoreDialog.isEnabled = true }
        return dialog
    } catch (ime: IndexOutOfBoundsException) {
        (dialog.context as Main).sendApiRequest("geoerr", JSONObject().apply {
            put("err", "NAD")
            put("nac", locale.language)
            put("num", points.toString())
        })
        throw Exception("QuantityExeption")
    }
}

// Key of the current game settings: type, counts, time and region preferences, game mode
fun BaseQuizView.settingsKey(): String =
    "$tip;$kol;$kol2;${getIntPrefWithDefaults("vrm")};${getIntPrefWithDefaults("obl")};${(context as? Main)?.gameMode()}"

/**
 * With width 300 and slideRight true, the view moves between 300 and 0.
 */
fun View.createSlideXAnimator(slideRight:Boolean) =
    createSlideAnimator(this, intSignOf(slideRight) * width, "translationX")

fun View.createSlideYAnimator(slideDown:Boolean) =
    createSlideAnimator(this, intSignOf(slideDown) * height, "translationY")

// Slides an invisible view in, or slides a visible view out and hides it
private fun createSlideAnimator(view: View, from: Int, property: String): ObjectAnimator {
    // A view sliding in becomes visible at animation start. reverse() runs from 0 to from, so a
    // view sliding out leaves toward the side a view sliding in enters from. The returned animator
    // is already running.
    val animator = ObjectAnimator.ofFloat(view, property, from.toFloat(), 0f)
    animator.duration = sizeTimestamp
    animator.interpolator = AccelerateDecelerateInterpolator()
    if (view.visibility == View.INVISIBLE) {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                view.visibility = View.VISIBLE
            }
        })
        animator.start()
    } else {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.INVISIBLE
            }
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animator.reverse()
    }
    return animator
}

fun Float.dpToPx() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,this,res.displayMetrics)

fun createSmoothAnimator(): ValueAnimator {
    return createUnitAnimator().apply {
        // Output is 1 - exp(-4t/(1-t)): 0 at t=0, about 0.98 at t=0.5, and 1 at t=1, because
        // -4/0f is negative infinity.
        interpolator = TimeInterpolator { 1 - exp(-4 * it / (1 - it)) }
    }
}

/**
 * Measures the view at the parent's inner width with unbounded height to get its natural height,
 * then animates layoutParams.height from 0 up to that height, requesting a layout on each frame.
 * The parent must already be laid out.
 */
fun View.createHeightAnimator(): ValueAnimator {
    val parentView = parent as View

    measure(
        MeasureSpec.makeMeasureSpec(parentView.width - parentView.paddingLeft - parentView.paddingRight, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
    )

    return ValueAnimator.ofInt(0, measuredHeight).apply {
        duration = sizeTimestamp
        addUpdateListener {
            layoutParams.height = it.animatedValue as Int
            requestLayout()
        }
    }
}


/**
 * Builds an upward triangle with its base along the bottom, from (0, height) to (width, height),
 * and its apex at the top center.
 */
fun createTrianglePath(width: Float, height: Float): Path  = with(Path()) {
    fillType = Path.FillType.EVEN_ODD
    moveTo(0f, height)
    rLineTo(width, 0f)
    lineTo(width/2, 0f)
    close()
    this
}


fun createStrokePaint(): Paint {
    return Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = paddingTiny.toFloat()
    }
}


/**
 * A plain 0 to 1 animator with the shared duration; createSmoothAnimator adds its interpolator on
 * top.
 */
fun createUnitAnimator(): ValueAnimator {
    return ValueAnimator.ofFloat(0f, 1f).apply {
        duration = sizeTimestamp
    }
}

/**
 * A default found in flags takes precedence over the default argument.
 */
fun getBoolPref(key:String, default: Boolean = true) = sharedPref.getBoolean(key, flags[key] ?: default)

/**
 * Other value types throw before anything is written. apply() updates memory at once and writes to
 * disk asynchronously.
 */
fun putPref(key:String, value:Any) {
    val editor = sharedPref.edit()
    when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Float -> editor.putFloat(key, value)
        is String -> editor.putString(key, value)
        else -> throw IllegalArgumentException("Class is not supported")
    }
    editor.apply()
}

/**
 * A default found in settingsStrings takes precedence over the default argument.
 */
fun getIntPrefWithDefaults(key:String, default: Int = 0) = getIntPref(key, settingsStrings[key] ?: default)

// Sets the id of the view at index in a row of count views and wraps left/right focus within the row
fun View.setRowFocusIds(count: Int, index: Int, baseId: Int): View {
    id = baseId + index
    nextFocusLeftId = (if (index > 0) index else count) + baseId - 1
    nextFocusRightId = baseId + if (index < count - 1) index + 1 else 0
    return this
}
