/*
 * Keeps an ordered list of child nodes and draws them under its own transform and optional clip
 * path, while tracking whether the whole subtree can share a single tint color. Property setters
 * only mark the matrix or clip path dirty, and a() rebuilds whichever is dirty at the start of the
 * next draw before drawing each child in list order. Every inserted child gets
 * childInvalidateListener, which folds that child into this group's tint state and then forwards
 * to the callback set on this group through d().
 */
package graphics.vector

import b2.f_2
import b2.h_2
import graphics.vector.g_2
import graphics.vector.k_2
import graphics.vector.l_2
import graphics.vector.r_2
import z1.e3_2
import z1.g1_2
import z1.h2_2
import z1.n2_2
import z1.o1_2
import z1.s0_2

/**
 * A group of vector nodes with its own transform, clip path and tint state.
 */
internal class VectorGroup : l_2(null) {

    /**
     * List order is draw order; insertChild, moveChildren and removeChildren are the only members
     * that change it.
     */
    private val children = mutableListOf<l_2>()

    // `tintAllowed` represents whether tint should be used for the tree. We should have only one
    // tint per a whole tree at most. If there are multiple tints in different groups,
    // `tintAllowed` should be false.
    var tintAllowed = true
        private set

    var tintColor = o1_2.b.e()
        private set

    private var invalidateCallback: ((l_2) -> Unit)? = null

    // Local cache of the complete matrix to use when drawing vector children.
    // It is reused and recalculated when any of the matrix property values change
    private var cachedMatrix: FloatArray? = null

    // Cache of the local clip path
    private var clipPathCache: n2_2? = null

    var groupName: String = ""
        set(value) {
            field = value
            c()
        }

    /**
     * Each transform setter marks matrixDirty, so cachedMatrix is rebuilt once at the next draw
     * rather than on every assignment.
     */
    var rotation: Float = 0f
        set(value) {
            field = value
            matrixDirty = true
            c()
        }

    var pivotX: Float = 0f
        set(value) {
            field = value
            matrixDirty = true
            c()
        }

    var pivotY: Float = 0f
        set(value) {
            field = value
            matrixDirty = true
            c()
        }

    var scaleX: Float = 1f
        set(value) {
            field = value
            matrixDirty = true
            c()
        }

    var scaleY: Float = 1f
        set(value) {
            field = value
            matrixDirty = true
            c()
        }

    var translationX: Float = 0f
        set(value) {
            field = value
            matrixDirty = true
            c()
        }

    var translationY: Float = 0f
        set(value) {
            field = value
            matrixDirty = true
            c()
        }

    var clipPathData: List<Any> = r_2.e()
        set(value) {
            field = value
            clipPathDirty = true
            c()
        }

    /**
     * Both flags start true, so the first draw builds the matrix and, when clip data exists, the
     * clip path.
     */
    private var clipPathDirty = true
    private var matrixDirty = true

    private val childInvalidateListener: (l_2) -> Unit = { value ->
        updateFromChild(value)
        b()?.invoke(value)
    }

    val childCount: Int
        get() = children.size

    override fun b(): ((l_2) -> Unit)? = invalidateCallback

    override fun d(callback: ((l_2) -> Unit)?) {
        invalidateCallback = callback
    }

    /**
     * Each dirty flag is cleared only after its rebuild runs; the try/finally makes
     * drawContext.h().k() and the restore of previousSize happen even if a child's draw throws.
     */
    override fun a(drawScope: f_2) {
        if (matrixDirty) {
            updateMatrix()
            matrixDirty = false
        }

        if (clipPathDirty) {
            updateClipPath()
            clipPathDirty = false
        }

        val drawContext = drawScope.r1()
        val previousSize = drawContext.c()
        drawContext.h().o()
        try {
            val transform = drawContext.f()
            cachedMatrix?.let { transform.a(it) }
            val clipPath = clipPathCache
            if (hasClipPath() && clipPath != null) {
                h_2.i(transform, clipPath, 0, 2, null)
            }
            for (index in 0 until children.size) {
                children[index].a(drawScope)
            }
        } finally {
            drawContext.h().k()
            drawContext.i(previousSize)
        }
    }

    /**
     * Only the first rebuild allocates; later ones pass the existing array to h2_2.h and reuse it.
     * The pivot offsets enter with opposite signs in the first and last calls, and reordering the
     * four calls changes the matrix.
     */
    private fun updateMatrix() {
        val currentMatrix = cachedMatrix
        val matrix: FloatArray = if (currentMatrix == null) {
            h2_2.c(null, 1, null).also {
                cachedMatrix = it
            }
        } else {
            h2_2.h(currentMatrix)
            currentMatrix
        }
        h2_2.o(matrix, pivotX + translationX, pivotY + translationY, 0f, 4, null)
        h2_2.j(matrix, rotation)
        h2_2.k(matrix, scaleX, scaleY, 1f)
        h2_2.o(matrix, -pivotX, -pivotY, 0f, 4, null)
    }

    private fun hasClipPath(): Boolean = clipPathData.isNotEmpty()

    private fun invalidateTint() {
        tintAllowed = false
        tintColor = o1_2.b.e()
    }

    private fun applyBrush(brush: g1_2?) {
        if (!tintAllowed || brush == null) {
            return
        }

        when (brush) {
            is e3_2 -> applyTint(brush.b())
            else -> invalidateTint()
        }
    }

    /**
     * The first specified color becomes the group's tint; any later color for which
     * r_2.f(tintColor, color) is false disables tint permanently, since nothing sets tintAllowed
     * back to true.
     */
    private fun applyTint(color: Long) {
        // Unspecified color is not tint.
        if (!tintAllowed || color == 16L) {
            return
        }

        if (tintColor == 16L) {
            tintColor = color
        } else if (!r_2.f(tintColor, color)) {
            invalidateTint()
        }
    }

    /**
     * A g_2 child contributes both brushes e() and g(); a nested group passes on its tintColor
     * only when it and this group both still allow tint, otherwise tint is disabled here as well.
     */
    private fun updateFromChild(child: l_2) {
        if (child is g_2) {
            applyBrush(child.e())
            applyBrush(child.g())
        } else if (child is VectorGroup) {
            if (child.tintAllowed && tintAllowed) {
                applyTint(child.tintColor)
            } else {
                invalidateTint()
            }
        }
    }

    /**
     * The path is allocated once and refilled by k_2.c on later rebuilds; with empty data it is
     * left untouched, and a() skips clipping.
     */
    private fun updateClipPath() {
        if (hasClipPath()) {
            var path = clipPathCache
            if (path == null) {
                path = s0_2.a()
                clipPathCache = path
            }
            k_2.c(clipPathData, path)
        }
    }

    /**
     * An index at or past childCount appends, e.g. with 2 children, index 5 puts the child at
     * position 2.
     */
    fun insertChild(index: Int, child: l_2) {
        if (index < childCount) {
            children[index] = child
        } else {
            children.add(child)
        }
        updateFromChild(child)
        child.d(childInvalidateListener)
        c()
    }

    fun moveChildren(from: Int, to: Int, count: Int) {
        var destIndex = to
        if (from > to) {
            repeat(count) {
                val child = children[from]
                children.removeAt(from)
                children.add(destIndex, child)
                destIndex++
            }
        } else {
            // Each removal shifts later items left, so inserting at destIndex - 1 keeps the moved
            // block in order, e.g. [A,B,C,D] moved from 0 to 3 with count 2 gives [C,A,B,D].
            repeat(count) {
                val child = children[from]
                children.removeAt(from)
                children.add(destIndex - 1, child)
            }
        }
        c()
    }

    fun removeChildren(position: Int, count: Int) {
        // Removing at the same position takes consecutive children; a count running past the end
        // stops without error, e.g. 3 children, position 1, count 5 removes two.
        repeat(count) {
            if (position < children.size) {
                children[position].d(null)
                children.removeAt(position)
            }
        }
        c()
    }

    // toString() implementation for the vector group that is used to dump
    // the tree structure as a string
    override fun toString(): String {
        // Each child is tab-prefixed and newline-terminated, with no newline after the group name.
        val sb = StringBuilder()
        sb.append("VGroup: $groupName")
        for (index in 0 until children.size) {
            val child = children[index]
            sb.append("\t")
            sb.append(child.toString())
            sb.append("\n")
        }
        return sb.toString()
    }
}
