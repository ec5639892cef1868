package cricket.swag.live.line.utility

/**
 * A map that can also be read backwards, from a value to its key. originalMap keeps the
 * insertion order; when two keys share a value, getKey gives the one added last.
 */
class SmartHashMap<K, V> {
    val originalMap = LinkedHashMap<K, V>()
    private val reverseMap = HashMap<V, K>()

    fun add(key: K, value: V) {
        originalMap[key] = value
        reverseMap[value] = key
    }

    fun getKey(value: V): K {
        // Throws NullPointerException for a value never added. A key added again with a new value
        // still resolves from its old value, because the old reverse entry stays.
        return reverseMap[value]!!
    }
}
