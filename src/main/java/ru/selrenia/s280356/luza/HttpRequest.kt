/*
 * Runs one HTTP request on its own thread and hands the outcome to the main thread. The
 * constructor wraps the callbacks in a ResultHandler bound to the main Looper. Once started, run()
 * builds a URL-encoded parameter string, opens the connection, and either writes it as a POST body
 * or connects for GET. It then reads the response as bytes decoded into a bitmap, or as text.
 * Every outcome is posted as a Message whose what is RESULT_OK or RESULT_ERROR and whose obj
 * carries the payload, and ResultHandler picks the callback by request type. cancelRequest only
 * sets a flag that run checks at several points to suppress delivery.
 */
package ru.selrenia.s280356.luza

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

import org.json.JSONException
import org.json.JSONObject

/**
 * url is mutable because GET appends the query to it; method is compared exactly with "GET" and
 * "POST", and any other value sends no body and makes no explicit connect.
 */
class HttpRequest(private var url: String,
                  private val method: String,
                  private val params: List<KeyValuePair>?,
                  private val type: RequestType,
                  callbacks: Callbacks): Thread() {

    /**
     * All methods run on the main thread; only one of them is called per request, chosen by the
     * request type and the outcome.
     */
    interface Callbacks {
        @Throws(JSONException::class)
        fun onJSONResult(result: JSONObject)
        fun onStringResult(result: String)
        fun onImage(bitmap: Bitmap)
        fun onCheck(available: Boolean)
        fun onError(message: String)
    }

    enum class RequestType {String, Json, CheckImage, Image}

    class KeyValuePair(var key: String, var value: String)

    /**
     * Set by cancelRequest and read inside run; the image branch never checks it.
     */
    private var shouldCancel = false
    private val handler: ResultHandler

    fun cancelRequest() {
        shouldCancel = true
    }

    /**
     * Because it is bound to the main Looper, handleMessage and the callbacks run on the UI thread
     * even though run executes on this worker thread.
     */
    private class ResultHandler(var type: RequestType, var callbacks: Callbacks):
            Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == RESULT_OK) {
                when (type) {
                    RequestType.CheckImage -> callbacks.onCheck(true)
                    RequestType.Image -> callbacks.onImage(msg.obj as Bitmap)
                    RequestType.String -> callbacks.onStringResult(msg.obj as String)
                    else -> {
                        try {
                            val result = JSONObject(msg.obj as String)
                            callbacks.onJSONResult(result)
                        } catch (e: JSONException) {
                            // Text that is not a valid JSON object ends up in onError, with an
                            // empty string if the exception has no message.
                            callbacks.onError(e.localizedMessage ?: "")
                        }
                    }
                }
            }
            else if (msg.what == RESULT_ERROR) {
                if (type == RequestType.CheckImage) {
                    callbacks.onCheck(false)
                }
                else {
                    // Image failures post a null obj, so the safe cast falls back to "".
                    callbacks.onError(msg.obj as? String ?: "")
                }
            }
        }
    }

    init {
        handler = ResultHandler(type, callbacks)
    }

    override fun run() {
        // Each run installs a new in-memory CookieManager as the process-wide default, accepting
        // all cookies and replacing any default set earlier.
        CookieHandler.setDefault(CookieManager(null, CookiePolicy.ACCEPT_ALL))
        val data = StringBuilder()
        if (params != null) {
            var first = true
            // Keys are appended raw and only values are encoded; for example, pairs ("a","x y")
            // and ("b","1") give "a=x+y&b=1".
            for (par in params) {
                try {
                    if (!first) data.append("&")
                    first = false
                    data.append(par.key).append("=")
                    data.append(URLEncoder.encode(par.value, "UTF-8"))
                }
                catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        // Only GET puts the parameters in the URL; POST sends the same string as the body.
        if (method == "GET" && data.isNotEmpty()) {
            url += "?$data"
        }
        val address = try {
            URL(url)
        }
        catch (e: MalformedURLException) {
            // A malformed URL is reported even after cancellation.
            handler.sendMessage(handler.obtainMessage(RESULT_ERROR, e.localizedMessage))
            return
        }

        val connection = try {
            (address.openConnection() as HttpURLConnection).apply {
                setRequestProperty("Accept-Charset", "UTF-8")
                setRequestProperty("User-Agent", "SelreNia HTTP Request")
                readTimeout = 60000
                connectTimeout = 60000

            }
        }
        catch (e: Exception) {
            if (!shouldCancel)
                handler.sendMessage(handler.obtainMessage(RESULT_ERROR, e.localizedMessage))
            return
        }

        if (method == "POST") {
            try {
                with (connection) {
                    requestMethod = "POST"
                    doOutput = true
                    data.toString().let {
                        // Writing to the connection's output stream implicitly connects and sends
                        // the request.
                        val outputStream = BufferedOutputStream(outputStream)
                        outputStream.write(it.toByteArray())
                        outputStream.flush()
                        outputStream.close()
                    }
                }
            }

            catch (e: IOException) {
                if (!shouldCancel)
                    handler.sendMessage(handler.obtainMessage(RESULT_ERROR, e.localizedMessage))
                return
            }
        } else if (method == "GET") {
            try {
                with(connection) {
                    doOutput = false
                    requestMethod = "GET"
                    setRequestProperty("Accept-Charset", "UTF-8")
                    connectTimeout = 60000
                    readTimeout = 60000
                    // When the method is neither GET nor POST, no branch runs, and reading
                    // inputStream later connects with the connection's default method.
                    connect()
                }
            } catch (e: IOException) {
                if (!shouldCancel)
                    handler.sendMessage(handler.obtainMessage(RESULT_ERROR, e.localizedMessage))
                return
            }
        }

        if (type == RequestType.CheckImage || type == RequestType.Image) {
            var istream: InputStream? = null
            try {
                istream = BufferedInputStream(connection.inputStream)
                val output = ByteArrayOutputStream()
                istream?.let {
                    var n: Int
                    val bytearray = ByteArray(4096)
                    // Reads 4096-byte chunks until read returns -1 at end of stream.
                    while (istream.read(bytearray).also { n = it } > 0) {
                        output.write(bytearray, 0, n)
                    }
                    val bmp = BitmapFactory.decodeByteArray(output.toByteArray(), 0,
                        output.size())
                    when {
                        // decodeByteArray returns null for bytes it cannot decode, so CheckImage
                        // gets onCheck(false) and Image gets onError("").
                        bmp == null ->
                            handler.sendMessage(handler.obtainMessage(RESULT_ERROR, null))
                        // A check only reports success and carries no bitmap.
                        type == RequestType.CheckImage ->
                            handler.sendMessage(handler.obtainMessage(RESULT_OK, null))
                        else -> handler.sendMessage(handler.obtainMessage(RESULT_OK, bmp))
                    }
                }
            }
            catch (e: IOException) {
                handler.sendMessage(handler.obtainMessage(RESULT_ERROR, null))
            }
            finally {
                try {
                    istream?.close()
                }
                catch (e: IOException) {}
            }
            // Returning here keeps image requests out of the text-reading path below.
            return
        }

        val json = StringBuilder()
        var readSuccess = false
        try {
            val istream = BufferedInputStream(connection.inputStream)
            val reader = BufferedReader(InputStreamReader(istream))
            val buff = CharArray(256)
            var len: Int
            while (reader.read(buff).also {len = it} != -1) {
                json.appendRange(buff, 0, len)
                // Cancelling mid-read returns silently; the finally block still disconnects.
                if (shouldCancel) return
            }
            readSuccess = true
        }
        catch (e: IOException) {
            if (!shouldCancel)
            handler.sendMessage(handler.obtainMessage(RESULT_ERROR, e.localizedMessage))
            return
        }
        catch (e: RuntimeException) {

        }
        finally {
            connection.disconnect()
        }

        if (!readSuccess) return

        Log.d("HTTP req", json.toString())

        // Trims control characters and spaces at both ends, but keeps tabs
        if (!shouldCancel) handler.sendMessage(handler.obtainMessage(RESULT_OK,
            json.toString().trim { it <= ' ' && it != '\t' }))
    }

    /**
     * Values of Message.what exchanged between run and ResultHandler.
     */
    companion object {
        private const val RESULT_OK = 0
        private const val RESULT_ERROR = 1
    }
}
