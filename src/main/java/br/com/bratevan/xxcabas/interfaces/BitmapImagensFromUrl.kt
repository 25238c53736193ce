/*
 * Downloads an image over HTTP and decodes it into a Bitmap. It returns null when the connection
 * or read times out or when the data cannot be decoded.
 */
package br.com.bratevan.xxcabas.interfaces

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

class BitmapImagensFromUrl {


    val TIMEOUT = 2000

    fun getBitmapFromURL(strUrl:String):Bitmap?{

        var myInput: InputStream? = null
        var buffer:BufferedInputStream? = null

        var bitMap:Bitmap? = null

        try {

            // connect to URL
            val url = URL(strUrl)
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.setConnectTimeout(TIMEOUT)
            // The read timeout is TIMEOUT minus 1000, so with TIMEOUT at 2000 the connect may take
            // 2 seconds but each read only 1 second.
            urlConnection.setReadTimeout(TIMEOUT-1000)
            urlConnection.connect()

            myInput = urlConnection.inputStream
            buffer = BufferedInputStream(myInput, 8192)

            bitMap = BitmapFactory.decodeStream(buffer)

        }catch (e:SocketTimeoutException){
            // Only timeouts are caught here; other exceptions reach the caller after the finally
            // block closes the streams.
            e.printStackTrace()
        }finally {

            // fecha os streams que foram abertos
            try {if(buffer != null) buffer.close()}catch (e:IOException) {e.printStackTrace()}
            try {if(myInput != null) myInput.close()}catch (e:IOException) {e.printStackTrace()}
        }

        return bitMap
    }
}
