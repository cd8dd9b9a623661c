package app.locale

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's view-based activities; their language comes in through LocalizedBaseActivity's context. */
abstract class LocalizedActivity : AppCompatActivity()
