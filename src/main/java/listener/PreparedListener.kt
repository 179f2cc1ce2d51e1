/*
 * Callback interface with a single no-argument method, onPrepared.
 */
package listener

interface PreparedListener {
    /**
     * 准备完毕回调
     */
    fun onPrepared()
}
