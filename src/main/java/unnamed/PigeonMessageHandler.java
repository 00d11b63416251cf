/*
 * Handles incoming BasicMessageChannel messages for a PigeonApiSslCertificateDName. It forwards
 * the api, the message and the reply to one of four companion methods, chosen by mode.
 */
package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.webviewflutter.PigeonApiSslCertificateDName;

public final class PigeonMessageHandler implements BasicMessageChannel.MessageHandler {
    public final PigeonApiSslCertificateDName api;
    public final int mode;

    public PigeonMessageHandler(PigeonApiSslCertificateDName pigeonApiSslCertificateDName, int i) {
        this.mode = i;
        this.api = pigeonApiSslCertificateDName;
    }

    @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    public final void onMessage(Object obj, BasicMessageChannel.Reply reply) {
        // Modes 0, 1 and 2 pick c, a and b; any other value, including negatives, picks d. This
        // class never calls reply itself; it only passes it on with the message.
        switch (this.mode) {
            case 0:
                PigeonApiSslCertificateDName.Companion.c(this.api, obj, reply);
                return;
            case 1:
                PigeonApiSslCertificateDName.Companion.a(this.api, obj, reply);
                return;
            case 2:
                PigeonApiSslCertificateDName.Companion.b(this.api, obj, reply);
                return;
            default:
                PigeonApiSslCertificateDName.Companion.d(this.api, obj, reply);
                return;
        }
    }
}
