/*
 * Renders a shape described by a compact text of command letters and integers as an Android
 * Drawable. The constructor parses the text once into command codes with integer arguments; the
 * first entry holds the intrinsic width and height. Each draw replays that list, building paths
 * relative to a moving current point. Most commands add lines, curves, arcs, stars, ovals or
 * transformed copies to one working path, while '~' paints the copies collected so far. Bounds
 * changes only set a uniform scale, and alpha and the color filter reach the canvas through the
 * single shared paint.
 */
package ru.prilevex.map_quiz

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.graphics.rotationMatrix
import androidx.core.graphics.translationMatrix
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class SvgPathDrawable(str: String) : Drawable() {
  constructor(id: Int) : this(res.getString(id))

  /**
   * Parsed once; entry 0 always has command -1 and holds the numbers before the first command
   * letter, so the text must start with width and height.
   */
  private val segments = str.iterator().parseSegments()
  private val width = segments.first().second[0].toFloat()
  private val height = segments.first().second[1].toFloat()
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).configureFill()
  private val path = Path()
  /**
   * Every relative command adds its offsets to this point.
   */
  private val current = PointF(0f, 0f)
  /**
   * Start of the current subpath, set by 'm', '{' and 'y' and used by '}' to close back to it.
   */
  private val controlPoint = PointF(0f, 0f)
  private var scale = 1f
  /**
   * Copies of the working path waiting for the next '~' to paint them.
   */
  private val paths = ArrayList<Path>(1)
  /**
   * True at the start of the list and after each '~'; it tells '{' to drop the painted copies
   * instead of committing the working path.
   */
  private var startNewPath = true
  /**
   * Applied at paint time in place of the alpha byte carried by each parsed color.
   */
  private var alpha = 0xFF

  override fun draw(canvas: Canvas) {
    // The clip is in drawable units because it follows the scale. Both are undone at the end.
    val saveCount = canvas.save()
    canvas.scale(scale, scale)
    canvas.clipRect(0f, 0f, width, height)
    canvas.run {
      // Extra level that a 'j' restore pops when no '~' clip is pending; restoreToCount at the end
      // removes it and any clip left open.
      save()
      // each draw builds the paths again from the string
      path.reset()
      paths.clear()
      current.set(0f, 0f)
      controlPoint.set(current)
      // Reflected control offsets relative to the current point; the checks below zero them for
      // any other command, so an 's' or 't' that follows a different command uses the current
      // point as its control.
      val cubicReflection = Point(0, 0)
      val quadReflection = Point(0, 0)
      // Commands without a branch below do nothing.
      segments.forEach { (command, values: IntArray) ->
        if (command != 'k'.code && command != 's'.code)
          cubicReflection.set(0, 0)
        if (command != 'q'.code && command != 't'.code)
          quadReflection.set(0, 0)
        when (command) {
          // the leading segment holds the drawable size
          -1 -> path.addRect(0f, 0f, this@SvgPathDrawable.width, this@SvgPathDrawable.height, Path.Direction.CW)
          'o'.code ->
            forEachSegment(values, 7) { i, arr ->
              appendArc(
                path,
                current,
                rx = arr[i],
                ry = arr[i + 1],
                largeArc = arr[i + 3] == 1,
                sweep = arr[i + 4] == 1,
                dx = arr[i + 5],
                dy = arr[i + 6]
              )
            }
          'g'.code ->
            forEachSegment(values, 2, 1) { i, arr ->
              appendPolygon(path, 1.25f, current.x + arr[i], current.y + arr[i + 1], values[0], values[0])
            }
          'h'.code -> {
            // Without an argument the line spans the full width; 'v' does the same with the
            // height.
            current.x += values.getOrNull(0)?.toFloat() ?: this@SvgPathDrawable.width
            path.lineTo(current.x, current.y)
          }
          'i'.code -> {
            // Arguments are ordinals of Paint.Cap (BUTT, ROUND, SQUARE) and Paint.Join (MITER,
            // ROUND, BEVEL), and an ordinal outside these throws; the join is MITER when only the
            // cap is given.
            paint.strokeCap = Paint.Cap.values()[values[0]]
            paint.strokeJoin = Paint.Join.values()[values.getOrNull(1) ?: 0]
          }
          'j'.code -> restore()
          'k'.code -> {
            // All six values are measured from the point where that curve starts, because
            // forEachSegment moves the current point only after the action.
            forEachSegment(values, 6) { i, _ ->
              path.cubicTo(
                values[i] + current.x,
                values[i + 1] + current.y,
                values[i + 2] + current.x,
                values[i + 3] + current.y,
                values[i + 4] + current.x,
                values[i + 5] + current.y
              )
            }
            // End minus second control of the last curve is the reflected control relative to the
            // new current point: a last curve ending at (10,0) with control (6,-4) stores (4,4).
            cubicReflection.set(
              values[values.size - 2] - values[values.size - 4],
              values[values.size - 1] - values[values.size - 3]
            )
          }
          'l'.code -> appendLines(path, values)
          'm'.code -> {
            // A relative move whose further pairs become lines; the new point also becomes the
            // subpath start.
            current.x += values[0]
            current.y += values[1]
            path.moveTo(current.x, current.y)
            controlPoint.set(current)
            appendLines(path, values, 2)
          }
          'q'.code -> {
            forEachSegment(values, 4) { i, arr ->
              path.quadTo(
                current.x + arr[i],
                current.y + arr[i + 1],
                current.x + arr[i + 2],
                current.y + arr[i + 3]
              )
            }
            quadReflection.set(
              values[values.size - 2] - values[values.size - 4],
              values[values.size - 1] - values[values.size - 3]
            )
          }
          'r'.code ->
            forEachSegment(values, 5) { i, _ ->
              appendArc(
                path,
                current,
                rx = values[i],
                ry = values[i],
                largeArc = values[i + 1] == 1,
                sweep = values[i + 2] == 1,
                dx = values[i + 3],
                dy = values[i + 4]
              )
            }
          's'.code ->
            forEachSegment(values, 4) { i, _ ->
              path.cubicTo(
                cubicReflection.x + current.x,
                cubicReflection.y + current.y,
                values[i] + current.x,
                values[i + 1] + current.y,
                values[i + 2] + current.x,
                values[i + 3] + current.y
              )
              // Refreshed per curve, so chained groups keep reflecting the latest second control.
              cubicReflection.set(values[i + 2] - values[i], values[i + 3] - values[i + 1])
            }
          't'.code ->
            forEachSegment(values, 2) { i, _ ->
              path.quadTo(
                current.x + quadReflection.x,
                current.y + quadReflection.y,
                current.x + values[i],
                current.y + values[i + 1]
              )
              // Next reflection is end minus the control just used: control (5,5) and end (10,0)
              // give (5,-5).
              quadReflection.set(values[i] - quadReflection.x, values[i + 1] - quadReflection.y)
            }
          'v'.code -> {
            current.y += values.getOrNull(0)?.toFloat() ?: this@SvgPathDrawable.height
            path.lineTo(current.x, current.y)
          }
          // copies of the path transformed around the current point
          'w'.code -> {
            // Snapshot taken before any copy; appendTransformed changes this snapshot in place, so
            // each further copy is rotated on top of the previous one.
            val transformedPath = Path(path)
            if (values[0] == 0) {
              for (i in 1 until values.size) {
                val degrees = values[i] / 28f
                appendTransformed(transformedPath, rotationMatrix(degrees, current.x, current.y))
              }
            } else {
              // An optional pair after the angle moves the pivot first.
              if (values.size > 2) {
                current.x += values[1]
                current.y += values[2]
              }
              val degrees = values[0] / 28f
              val matrix = rotationMatrix(degrees, current.x, current.y)
              // An even count appends lastIndex copies, so four values give three copies at one,
              // two and three steps; an odd count rotates the working path itself.
              if (values.size % 2 == 0) {
                repeat(values.lastIndex) { appendTransformed(transformedPath, matrix) }
              } else path.transform(matrix)
            }
          }
          'x'.code -> {
            // The star is centred at the moved point, and later relative commands continue from
            // its centre.
            current.x += values[3]
            current.y += values[4]
            appendPolygon(path, values[0].toFloat(), current.x, current.y, values[1], values[2])
          }
          'y'.code -> {
            val size = values.size
            // With the path's default winding fill, an oval drawn in the opposite direction inside
            // another contour leaves a hole.
            val direction = if (values[0] > 0) Path.Direction.CW else Path.Direction.CCW
            val radius = abs(values[0]).toFloat()
            // An even count adds a vertical half-axis on top of the radius: [5] is a circle of
            // radius 5, [5,3] an oval 10 wide and 16 tall, [-5,10,0] a counterclockwise circle
            // moved 10 to the right.
            val semiMinor = (if (size % 2 == 0) values[1] else 0) + radius
            if (size > 2) {
              current.x += values[size - 2]
              current.y += values[size - 1]
            }
            path.addOval(
              RectF(current.x - radius, current.y - semiMinor, current.x + radius, current.y + semiMinor),
              direction
            )
            controlPoint.set(current)
          }
          // translated copies of the path
          'z'.code -> {
            val transformedPath = Path(path)
            // [10,0,3] adds copies 10, 20 and 30 to the right and leaves the current point 30
            // further on; otherwise each pair adds one copy offset from the previous copy and
            // moves the current point too.
            if (values.size == 3) {
              repeat(values[2]) {
                current.x += values[0]
                current.y += values[1]
                appendTransformed(transformedPath, translationMatrix(values[0].toFloat(), values[1].toFloat()))
              }
            } else {
              forEachSegment(values, 2) { i, arr ->
                appendTransformed(transformedPath, translationMatrix(arr[i].toFloat(), arr[i + 1].toFloat()))
              }
            }
          }
          // starts a new path at an absolute point
          '{'.code ->
            if (!path.isEmpty) {
              // The first '{' in a group drops the painted list and the working path, which at the
              // start is the full-size rectangle; later ones commit the finished shape, so several
              // shapes share the next '~'.
              if (startNewPath) {
                paths.clear()
                startNewPath = false
              } else commitPath()
              path.reset()
              // Missing coordinates read as 0; further pairs become relative lines.
              current.set(values.argOrZero(0), values.argOrZero(1))
              path.moveTo(current.x, current.y)
              controlPoint.set(current)
              appendLines(path, values, 2)
            }
          // mirrored copies of the path
          '|'.code -> {
            // The original is committed first, and each reflectPath flips the working path in
            // place and commits it, so the flips compose.
            commitPath()
            // The mirror line at a is passed as 2a because x maps to 2a - x; without an argument
            // the line runs through the middle of the drawable.
            val step = values.getOrNull(1)?.let { it * 2f } ?: this@SvgPathDrawable.width
            // Mode 0 or below flips x only, 2 or above flips y only, and 1 flips x, then y, then x
            // again, giving the original plus three copies, one per quadrant.
            if (values[0] < 2) reflectPath(true, step)
            if (values[0] > 0) reflectPath(false, values.getOrNull(2)?.times(2f) ?: this@SvgPathDrawable.height)
            if (values[0] == 1) reflectPath(true, step)
          }
          '}'.code -> {
            // With no argument the subpath just closes.
            when (values.getOrNull(0)) {
              // Cases 0 and 1 add a right-angle corner that takes one coordinate from the start
              // and the other from the current point.
              0 -> path.lineTo(controlPoint.x, current.y)
              1 -> path.lineTo(current.x, controlPoint.y)
              // Cases 2 and 3 add the apex of an equilateral triangle over the segment between the
              // current point and the start: current point (0,0) and start (2,0) give (1,-1.73)
              // for case 2 and (1,1.73) for case 3.
              2 -> path.lineTo(
                calcIntersection(current.x, controlPoint.x, current.y, controlPoint.y),
                calcIntersection(controlPoint.y, current.y, controlPoint.x, current.x)
              )
              3 -> path.lineTo(
                calcIntersection(controlPoint.x, current.x, controlPoint.y, current.y),
                calcIntersection(current.y, controlPoint.y, current.x, controlPoint.x)
              )
            }
            // After closing, the current point returns to the subpath start.
            current.set(controlPoint)
            path.close()
          }
          // paints the collected paths, or clips to the path when no color is given
          '~'.code -> {
            if (values.isEmpty()) {
              // The clip holds for later commands until a 'j' restore or the end of draw.
              canvas.save()
              canvas.clipPath(path)
            } else {
              // The working path stays unchanged until the next '{' resets it.
              commitPath()
              paths.forEach { p ->
                paint.color = values[0]
                // Set after the color, because setting the color also replaces the alpha.
                paint.alpha = alpha
                // One value fills with it; two stroke with it at width values[1]; three fill with
                // the first value, then stroke with the third at width values[1].
                if (values.size > 1) {
                  if (values.size > 2) {
                    paint.configureFill()
                    canvas.drawPath(p, paint)
                    paint.color = values[2]
                    paint.alpha = alpha
                  }
                  paint.style = Paint.Style.STROKE
                  paint.strokeWidth = values[1].toFloat()
                } else paint.configureFill()
                canvas.drawPath(p, paint)
              }
            }
            startNewPath = true
          }
        }
      }
    }
    // Pops the outer save, the extra level and any clip not yet restored.
    canvas.restoreToCount(saveCount)
  }

  /**
   * Only stored here; it takes effect at the next '~' during draw.
   */
  override fun setAlpha(alpha: Int) {
    this.alpha = alpha
    invalidateSelf()
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    paint.colorFilter = colorFilter
  }

  override fun getOpacity() = PixelFormat.TRANSLUCENT

  override fun getIntrinsicWidth() = width.toInt()

  override fun getIntrinsicHeight() = height.toInt()

  override fun onBoundsChange(bounds: Rect) {
    super.onBoundsChange(bounds)
    // Empty bounds keep the previous scale.
    val rect = bounds.takeIf { !it.isEmpty } ?: return
    // Takes the smaller ratio so the whole shape fits: a 100x50 shape in 200x200 bounds has 50*200
    // < 100*200, so the scale is 2 and the shape is 200 wide and 100 tall.
    scale = if (height * rect.width() < width * rect.height()) rect.width() / width
    else rect.height() / height
  }

  /**
   * Starts at innerRadius straight above the centre, then alternates radius and innerRadius every
   * PI/sides radians, clockwise from up on screen. For sides 5 this gives ten points 36 degrees
   * apart. 'g' passes 1.25 with equal radii, so the step is 144 degrees and the points at 0, 144,
   * 288, 72 and 216 degrees trace a five-pointed star in one stroke.
   */
  private fun appendPolygon(
    path: Path,
    sides: Float,
    cx: Float,
    cy: Float,
    radius: Int,
    innerRadius: Int
  ): Path {
    path.moveTo(cx, cy - innerRadius)
    val delta = (PI / sides).toFloat()
    val radii = intArrayOf(radius, innerRadius)
    var i = 1
    while (i < 2f * ceil(sides)) {
      radii.forEach { r ->
        path.lineTo(
          sin(i * delta) * r + cx,
          cy - r * cos(i * delta)
        )
        i++
      }
    }
    path.close()
    return path
  }

  /**
   * A copy, so later changes to the working path leave the committed shape as it was.
   */
  private fun commitPath() = paths.add(Path(path))

  /**
   * Dividing each chord offset by its radius maps the chord onto a unit circle, where phi =
   * asin(d/2) is half the angle of the shorter arc: a chord of 20 over radius 10 gives d = 2 and
   * phi = PI/2, a half circle. The normalised chord must be at most 2, otherwise asin yields NaN.
   */
  private fun appendArc(
    path: Path,
    point: PointF,
    rx: Int,
    ry: Int,
    largeArc: Boolean,
    sweep: Boolean,
    dx: Int,
    dy: Int
  ) {
    val phi = kotlin.run {
      val x = -dx.toFloat() / rx
      val y = dy.toFloat() / ry
      (asin(sqrt(x * x + y * y) / 2f))
    }
    val smallTheta = if (largeArc) (PI - phi).toFloat() else phi
    val bigTheta = 2f * smallTheta * signOf(sweep)

    val theta1 = atan2(-dx.toFloat() / rx, dy.toFloat() / ry) + phi * signOf(largeArc)
    val theta2 = (theta1 + (if (largeArc == sweep) 1 else 2) * PI - (if (sweep) 0f else bigTheta)).toFloat()

    // The centre is the current point minus the radius vector at theta2, and the oval's left and
    // top lie one more radius away.
    val left = point.x - rx * (cos(theta2) + 1)
    val top = point.y - ry * (sin(theta2) + 1)
    path.arcTo(
      RectF(
        left,
        top,
        rx * 2 + left,
        ry * 2 + top
      ),
      radToDeg(theta2),
      radToDeg(bigTheta)
    )
  }

  private fun radToDeg(value: Float) = (value * (180 / PI)).toFloat()

  /**
   * Mirrors the working path in place across x = value/2 or y = value/2 and commits it; the path
   * stays mirrored for later commands.
   */
  private fun reflectPath(isVertical: Boolean, value: Float) {
    val matrix = Matrix()
    matrix.setValues(
      if (isVertical)
        floatArrayOf(
          -1f, 0f, value,
          0f, 1f, 0f,
          0f, 0f, 1f
        ) else floatArrayOf(
        1f, 0f, 0f,
        0f, -1f, value,
        0f, 0f, 1f
      )
    )
    path.transform(matrix)
    commitPath()
  }

  /**
   * Transforms p itself rather than a copy, which is what makes repeated calls accumulate.
   */
  private fun appendTransformed(p: Path, matrix: Matrix) {
    p.transform(matrix)
    path.addPath(p)
  }

  /**
   * Half the sum of the first two arguments minus sqrt(3)/2 times the difference of the last two:
   * one coordinate of the triangle apex used by '}'.
   */
  private fun calcIntersection(p1: Float, p2: Float, p3: Float, p4: Float) = (p1 + p2 - sqrt(3f) * (p3 - p4)) / 2

  private fun appendLines(path: Path, values: IntArray, start: Int = 0) {
    forEachSegment(values, 2, start) { i, arr ->
      path.lineTo(current.x + arr[i], current.y + arr[i + 1])
    }
  }

  // each segment ends with the relative end point, which moves the current point
  private fun forEachSegment(
    values: IntArray,
    step: Int,
    start: Int = 0,
    action: (index: Int, values: IntArray) -> Unit
  ) {
    // Trailing values that do not fill a chunk are skipped, and fewer than step values mean no
    // iteration; 'g' with [r,3,4,5,6] visits indexes 1 and 3.
    for (i in start..values.size - step step step) {
      action(i, values)
      // Runs after the action, so the action still sees the starting point.
      current.x += values[i + step - 2]
      current.y += values[i + step - 1]
    }
  }

  private fun IntArray.argOrZero(index: Int) = (getOrNull(index) ?: 0).toFloat()

  private fun Paint.configureFill(): Paint { strokeWidth = 0f; style = Paint.Style.FILL; return this }

  companion object {
    /**
     * A minus sign both ends a number and starts the next, so "10-5" reads as 10 and -5.
     */
    private val separators = arrayOf(' '.code, ','.code, '-'.code)

    // command characters, the end marker 127 and the value separators
    private val terminators = (103..127) + separators

    /**
     * A terminator ends the number in builder; a command letter or the end also closes the
     * previous segment. Hex digits a to f lie below 'g', so they stay inside a number. For example
     * "100 50m10 20~f00" gives (-1,[100,50]), ('m',[10,20]) and ('~',[red]).
     */
    private fun CharIterator.parseSegments(): Array<Pair<Int, IntArray>> {
      val segments = ArrayList<Pair<Int, IntArray>>(1)
      val currentValues = ArrayList<Int>(1)
      val builder = StringBuilder()
      var currentCommand = -1
      while (true) {
        // The end of input arrives as 127, itself a terminator, so the last number and segment get
        // flushed.
        val char = if (hasNext()) nextChar().code else 127
        when {
          char in terminators -> {
            // A blank builder adds no value, so repeated separators add nothing.
            builder.takeIf { !it.isBlank() }?.let { digits ->
              val value: Int
              // For '~' every value but the second is a hex color; the second stays a decimal
              // stroke width.
              if (currentCommand == '~'.code && currentValues.size != 1) {
                digits.insert(0, '#')
                // expands short colors: #a -> #aaaaaa, #abc -> #aabbcc
                when (digits.length) {
                  // Lengths include the added '#'.
                  2 -> repeat(5) { digits.append(digits.last()) }
                  4 -> repeat(3) { digits.insert(4 - it, digits[3 - it]) }
                }
                // parseColor throws on text it cannot read.
                value = Color.parseColor(digits.toString())
              } else value = digits.toString().toInt()
              currentValues.add(value)
              builder.clear()
            }
            if (char !in separators) {
              // A command without values still gets an entry with an empty array.
              segments.add(currentCommand to currentValues.toIntArray())
              currentValues.clear()
              currentCommand = char.takeIf { it != 127 } ?: return segments.toTypedArray()
              continue
            }
            if (char == '-'.code) builder.append(char.toChar())
          }
          // runs of 2 to 5 zeros
          char in 236 until 240 -> repeat(char - 234) { builder.append('0') }
          else -> builder.append(char.toChar())
        }
      }
    }
  }
}
