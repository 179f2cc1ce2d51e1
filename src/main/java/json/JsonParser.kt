package json

import com.google.gson.Gson

/** The app's JSON helper, over Gson. */
object JsonParser {

    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)
}
