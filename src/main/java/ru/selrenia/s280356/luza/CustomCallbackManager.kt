/*
 * Stores callbacks by string id under a private lock, so adding with an existing id replaces the
 * earlier callback.
 */
package ru.selrenia.s280356.luza

class CustomCallbackManager<T> {

    private val syncObject = Any()
    private var callbacks =  hashMapOf<String, T>()

    fun addCallback(id: String, callback: T) {
        synchronized(syncObject) {
            callbacks[id] = callback
        }
    }
    
    fun removeCallback(id: String) {
        synchronized(syncObject) {
            if (callbacks.containsKey(id)) {
                callbacks.remove(id)
            }
        }
    }

    /**
     * Returns a fresh copy, so callers can iterate while others add or remove; the order follows
     * the hash map, not insertion.
     */
    val list: List<T> get() {
        synchronized(syncObject) {
            return ArrayList(callbacks.values)
        }
    }
}
