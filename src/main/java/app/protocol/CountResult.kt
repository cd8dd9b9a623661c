package app.protocol

/** The split tunnel's list as the TV settings show it: its mode (0: the apps bypass the tunnel) and how many apps it holds. */
class CountResult(private val mode: Int, private val amount: Int) {
    fun mode(): Int = mode
    fun amount(): Int = amount
}
