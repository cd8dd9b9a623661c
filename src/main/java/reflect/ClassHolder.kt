/*
 * Keeps an ActivityHolder in a private property and exposes no members.
 */
package reflect

import app.core.ActivityHolder

class ClassHolder(private val klass: ActivityHolder)
