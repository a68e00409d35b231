/*
 * Launches the main activity through AppUnderTest and prints the screen as a depth-first walk of
 * the decor view tree, in child order. Only shown views that have a resource name or non-blank
 * text are printed. The same tree is then drawn into an ARGB bitmap and saved as a lossless PNG.
 * Native graphics mode and the fixed screen qualifiers give the drawing real pixels and a fixed
 * size.
 */
package pl.weldevo.drumloops

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: launches MainActivity with the real application class, lets the splash
 * close, prints what the screen shows and writes target/start.png. Run with `mvn -q -Pstart test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {

    @Test
    fun start() {
        val activity = AppUnderTest.launch().get()
        val root = activity.window.decorView
        println("Screen of ${activity.javaClass.simpleName}:")
        printVisible(root, activity)
        // The bitmap takes the decor view's laid-out size. A view that was never laid out has a
        // zero width or height, and createBitmap throws on that.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printVisible(view: View, activity: Activity) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown) return
        // Views without an id give null. So do views whose id has no resource entry, because
        // runCatching absorbs the lookup's exception.
        val id = if (view.id != View.NO_ID) runCatching { activity.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        if (id != null || text != null) println("  ${view.javaClass.simpleName} ${id ?: "-"}${text?.let { ": \"$it\"" } ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printVisible(view.getChildAt(i), activity)
    }
}
