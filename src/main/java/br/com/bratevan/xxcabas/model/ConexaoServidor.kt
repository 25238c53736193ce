/*
 * Sends form POST requests to a server and returns the response body as a string, or a fixed
 * message when offline or on failure. Each call first asks ConexaoInternet whether a network is
 * active, then passes the URL through endereco so that a system property can redirect it to
 * another host. One method sends url-encoded fields. The other builds a multipart body with an
 * optional JPEG part followed by one text part per parameter.
 */
package br.com.bratevan.xxcabas.model

import android.content.Context
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset

object ConexaoServidor {

    /**
     * Connect timeout in milliseconds, shared by both requests. The url-encoded request also
     * derives its read timeout from this value.
     */
    private var HTTP_TIMEOUT = 4000

    // propriedade "servidor" (ex.: http://127.0.0.1:8080) troca o host mantendo caminho e query
    private fun endereco(urlStr: String) = System.getProperty("servidor")?.let { it.trimEnd('/') + URL(urlStr).file } ?: urlStr

    /**
     * Returns the offline message without opening a connection, the literal erro when any
     * exception is thrown (timeouts included), or otherwise the whole response body.
     */
    fun executaHttpPostParametros(urlStr: String, params: Map<String, Any>, context: Context): String {

        val sb = StringBuilder()

        if (!ConexaoInternet().isOnline(context)) {
            sb.append("Você não está conectado à internet")
        }else{
            try {
                val url = URL(endereco(urlStr))
                val connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = HTTP_TIMEOUT
                // With the default of 4000, the read timeout is 3000 ms.
                connection.readTimeout = HTTP_TIMEOUT - 1000

                val resultado = StringBuilder()
                // Builds key=value pairs joined by & and encodes both sides as UTF-8. For example,
                // a=1 and b="x y" become a=1&b=x+y. An empty map gives an empty body.
                for ((key, value) in params) {
                    if (resultado.isNotEmpty()) {
                        resultado.append('&')
                    }
                    resultado.append(URLEncoder.encode(key, "UTF-8"))
                    resultado.append('=')
                    resultado.append(URLEncoder.encode(value.toString(), "UTF-8"))
                }

                val parameters = resultado.toString()
                val postData = parameters.toByteArray(Charset.forName("UTF-8"))

                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                // The length is the UTF-8 byte count, not the character count, so each accented
                // character adds more than one.
                connection.setRequestProperty("Content-Length", postData.size.toString())
                connection.doOutput = true
                connection.outputStream.write(postData)
                // Reading inputStream completes the request. An HTTP error status makes it throw,
                // which lands in a catch block and yields erro.
                val bufferedReader = connection.inputStream.bufferedReader()
                val text = bufferedReader.use { it.readText() }
                sb.append(text)
            }catch (ste: SocketTimeoutException) {
                sb.append("erro")
            }catch(e: Exception){
                sb.append("erro")
            }
        }
        return sb.toString()
    }

    /**
     * Has the same return contract as the url-encoded variant. Here, though, the read timeout is
     * fixed at 2000 ms, and every params value must be a String, or the cast fails and erro is
     * returned.
     */
    fun executaHttpPostParametrosImagem(urlStr: String, params: Map<String, Any>, arryBitmap: ByteArray?, context: Context): String {
        val sb = StringBuilder()
        if (!ConexaoInternet().isOnline(context)) {
            sb.append("Você não está conectado à internet")
        }else{
            try{
                val urlObj = URL(endereco(urlStr))
                val conn = urlObj.openConnection() as HttpURLConnection
                conn.connectTimeout = HTTP_TIMEOUT
                conn.readTimeout = 2000
                conn.doInput = true
                conn.doOutput = true
                conn.useCaches = false
                conn.requestMethod = "POST"
                conn.setRequestProperty("Connection", "Keep-Alive")
                conn.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=" + "0xKhTmLbOuNdArY")

                var dos: DataOutputStream?  = null

                // The file part is written only for a non-empty array. It has a fixed filename and
                // is sent as image/jpeg.
                if(arryBitmap != null && arryBitmap.isNotEmpty()){
                    dos =  DataOutputStream(conn.outputStream)
                    dos.writeBytes("--" + "0xKhTmLbOuNdArY" + "\r\n")
                    dos.writeBytes("Content-Disposition: form-data; name=\"userfile\";filename=\".jpeg\"\r\n")
                    dos.writeBytes("Content-Type: image/jpeg \r\n")
                    dos.writeBytes("\r\n")
                    dos.write(arryBitmap)
                    dos.writeBytes("\r\n")
                }

                // Opens the stream when no image was sent, so the text parts and the closing
                // boundary are still written.
                if (dos == null){
                    dos =  DataOutputStream(conn.outputStream)
                }

                for (key in params.keys) {
                    val value= params[key] as String
                    // Kotlin's toByteArray defaults to UTF-8, which matches the declared charset,
                    // and the part's Content-Length counts these bytes.
                    val bytes = value.toByteArray()
                    dos.writeBytes("--" + "0xKhTmLbOuNdArY" + "\r\n")
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n")
                    dos.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n")
                    dos.writeBytes("Content-Length: " + bytes.size + "\r\n")
                    dos.writeBytes("\r\n")
                    dos.write(bytes)
                    dos.writeBytes("\r\n")
                }

                // The boundary with trailing dashes ends the multipart body, so it must come after
                // every part.
                dos.writeBytes("--" + "0xKhTmLbOuNdArY" + "--" + "\r\n")
                dos.flush()
                dos.close()

                val stream = conn.inputStream
                val bufferedReader = stream.bufferedReader()
                val text = bufferedReader.use { it.readText() }
                sb.append(text)

                conn.disconnect()
            }catch (ste: SocketTimeoutException) {
                sb.append("erro")
            }catch(e: Exception){
                sb.append("erro")
            }
        }
        return sb.toString()
    }
}
