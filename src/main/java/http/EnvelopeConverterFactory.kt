/*
 * A Retrofit converter factory that unwraps every response body from the envelope and hands
 * request bodies to Gson's own factory. It resolves a Gson adapter once for each service return
 * type. Each call then parses the body as a JSON object, checks the code and reads only data with
 * that adapter.
 */
package http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.privador.library.util.http.HttpErrorException
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * Reads the server's envelope {"code":0,"msg":"","data":...}: a code other than 0 becomes
 * HttpErrorException(code, msg); otherwise "data" is read as the service method's type. Request
 * bodies are written by Gson.
 */
class EnvelopeConverterFactory(private val gson: Gson = Gson()) : Converter.Factory() {

    private val gsonFactory = GsonConverterFactory.create(gson)

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(type))
        return Converter<ResponseBody, Any?> { body ->
            val envelope: JsonObject = body.use { JsonParser.parseString(it.string()).asJsonObject }
            // A missing code reads as -1, so a body without one fails as an error.
            val code = envelope.get("code")?.asInt ?: -1
            if (code != 0) {
                throw HttpErrorException(code, envelope.get("msg")?.takeUnless { it.isJsonNull }?.asString ?: "")
            }
            val data: JsonElement? = envelope.get("data")
            // Code 0 with absent or null data throws with code 0, which ApiObserver turns into
            // onSuccess(null).
            if (data == null || data.isJsonNull) throw HttpErrorException(0, "")
            adapter.fromJsonTree(data)
        }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
