package chat2

/** The friend-application lookup (ConversationManager.fetchFriendApplies). */
object FriendSearch {
    /** count: 0 when nobody applied, else 1. */
    fun interface FriendSearchListener {
        fun onResult(count: Int)
    }
}
