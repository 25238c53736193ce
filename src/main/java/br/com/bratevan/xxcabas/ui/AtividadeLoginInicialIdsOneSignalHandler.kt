/*
 * Builds a text with the OneSignal user id and the Google registration id, or with a
 * could-not-subscribe note when the registration id is null.
 */
package br.com.bratevan.xxcabas.ui

import com.onesignal.OneSignal

/**OneSignal usado durante o Oncreate
 * Monta a mensagem com os ids recebidos
 */
internal object AtividadeLoginInicialIdsOneSignalHandler : OneSignal.IdsAvailableHandler {

    override fun idsAvailable(userId: String?, registrationId: String?) {
        val message = ("OneSignal UserID:\n" + userId + "\n\n"
                + if (registrationId != null)
            "Google Registration Id:\n$registrationId"
        else
            "Google Registration Id:\nCould not subscribe for push")
    }
}
