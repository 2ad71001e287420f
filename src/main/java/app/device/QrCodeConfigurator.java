package app.device;

import android.content.Context;

public class QrCodeConfigurator {

    public static String QR_BASE = "http://store.example/qrcode/";

    /**
     * The exit dialog's QR code is this package's image on the store server.
     */
    public static void applyQrCodeUrl(Context context) {
        AppConfig.QRCodeUrl = QR_BASE + context.getPackageName() + ".png";
    }
}
