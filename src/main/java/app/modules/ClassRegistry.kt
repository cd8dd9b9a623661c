/*
 * Adds the given class to the value read through f() and stored through g(), then calls i() with a
 * key joined by colons: class, qualifier (empty when null) and type qualifier. The receiver is
 * returned so calls can be chained.
 */
package app.modules

import d50.c_2
import f70.a_2
import u60.e_2

fun e_2.registerClass(
    clazz: c_2
): e_2 {
    a().c().g(a().c().f() + clazz)
    val qualifier = a().c().d()
    val typeQualifier = a().c().e()
    b().i(a_2.a(clazz) + ":" + (qualifier?.value ?: "") + ":" + typeQualifier, a())
    return this
}
