/*
 * Gives subclasses value-based equality: any two Code instances are equal when their value()
 * results match, even across different subclasses.
 */
package auth2

abstract class Code {

    protected abstract fun value(): Int

    override fun equals(other: Any?): Boolean {
        return other != null && other is Code && this.value() == other.value()
    }

    override fun hashCode(): Int {
        return value().hashCode()
    }

    companion object {

        const val DEFAULT = 0

    }

}
