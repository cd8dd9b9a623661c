package ui.corners

/**
 * A utility class to help resolve the corner radii for a message.
 *
 * Given the direction of the message, the radius of a "full" corner and
 * a "small" corner, this class will determine each of the
 * top, bottom, left, and right corners.
 */
class CornerRadii private constructor(
  var top: Float,
  var bottom: Float,
  var left: Float,
  var right: Float
) {
  /**
   * A builder responsible for creating [CornerRadii] instances.
   *
   * @param cellRadius The value of a "full" radius
   * @param smallCellRadius The value of a "small" radius
   * @param direction The [CornerDirection] of the parent cell
   * @param isLayoutDirectionLTR Whether the layout direction is left-to-right.
   */
  data class Builder(
    private val cellRadius: Float,
    private val smallCellRadius: Float,
    private val direction: CornerDirection,
    private val isLayoutDirectionLTR: Boolean,
  ) {
    /**
     * Every corner starts at the full radius, and each direction only lowers some corners to the
     * small radius. This one instance is changed and returned, so repeated calls return the same
     * object.
     */
    private val corners = CornerRadii(
      top = cellRadius,
      bottom = cellRadius,
      left = cellRadius,
      right = cellRadius
    )

    /**
     * Obtain the corner radii for the given [direction].
     *
     * Depending on the direction, certain corners will be
     * updated with the [smallCellRadius]. The other corners
     * should be left with the [cellRadius].
     */
    fun resolveCorners() = when (direction) {
      // Single inbound and single outbound share one shape: all four corners keep the full radius.
      CornerDirection.INBOUND_SINGLE -> inboundSingle()
      CornerDirection.INBOUND_TOP -> inboundTop()
      CornerDirection.INBOUND_MIDDLE -> inboundMiddle()
      CornerDirection.INBOUND_BOTTOM -> inboundBottom()
      CornerDirection.OUTBOUND_SINGLE -> outboundSingle()
      CornerDirection.OUTBOUND_TOP -> outboundTop()
      CornerDirection.OUTBOUND_MIDDLE -> outboundMiddle()
      CornerDirection.OUTBOUND_BOTTOM -> outboundBottom()
    }

    private fun inboundSingle(): CornerRadii {
      return outboundSingle()
    }

    private fun inboundTop(): CornerRadii {
      if (isLayoutDirectionLTR) {
        corners.right = smallCellRadius
      } else {
        corners.left = smallCellRadius
      }
      return corners
    }

    /**
     * Right-to-left lowers bottom and left instead of top and right.
     */
    private fun inboundMiddle(): CornerRadii {
      if (isLayoutDirectionLTR) {
        corners.top = smallCellRadius
        corners.right = smallCellRadius
      } else {
        corners.bottom = smallCellRadius
        corners.left = smallCellRadius
      }
      return corners
    }

    private fun inboundBottom(): CornerRadii {
      if (isLayoutDirectionLTR) {
        corners.top = smallCellRadius
      } else {
        corners.bottom = smallCellRadius
      }
      return corners
    }

    private fun outboundSingle(): CornerRadii {
      return corners
    }

    private fun outboundTop(): CornerRadii {
      if (isLayoutDirectionLTR) {
        corners.left = smallCellRadius
      } else {
        corners.right = smallCellRadius
      }
      return corners
    }

    /**
     * Outbound middle lowers bottom and left in left-to-right and top and right otherwise, the
     * reverse of inbound middle.
     */
    private fun outboundMiddle(): CornerRadii {
      if (isLayoutDirectionLTR) {
        corners.bottom = smallCellRadius
        corners.left = smallCellRadius
      } else {
        corners.top = smallCellRadius
        corners.right = smallCellRadius
      }
      return corners
    }

    private fun outboundBottom(): CornerRadii {
      if (isLayoutDirectionLTR) {
        corners.bottom = smallCellRadius
      } else {
        corners.top = smallCellRadius
      }
      return corners
    }
  }
}
