// Stand-in for Firebase Cloud Messaging (not served by the registries reachable here):
// records the topics it is asked to subscribe to.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {

    val topics = mutableSetOf<String>()

    /**
     * Returns nothing, whereas Firebase's call returns a Task.
     */
    fun subscribeToTopic(topic: String) {
        topics.add(topic)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
