/*
 * Caches each KClass's JVM class name in a shared concurrent map, so repeat lookups reuse the
 * stored string.
 */
@file:JvmName("a")

package n.a.d

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

val classNames: MutableMap<KClass<*>, String> = ConcurrentHashMap()

fun KClass<*>.getFullName(): String {
    var fullName: String? = classNames[this]
    if (fullName == null) {
        fullName = this.java.name
        classNames[this] = fullName!!
    }
    return fullName
}
