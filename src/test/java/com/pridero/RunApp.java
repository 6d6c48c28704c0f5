/*
 * Walks the path the tests check but prints each step instead of asserting: the host starts,
 * NfcModule gets the code from the code system property, the started NfcService answers a reader's
 * commands, and emulation stops.
 */
package com.pridero;

import static com.pridero.NfcAppTest.send;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start, no test: it plays JS and an NFC reader. Run: mvn -q test -Dtest=RunApp -Dcode='#12#3' */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("React host runs: " + app.getReactNativeHost().getComponentName());
        System.out.println("Splash dialog shows: " + ShadowDialog.getLatestDialog().isShowing());

        NfcModule nfcModule = (NfcModule) app.getReactNativeHost().getNativeModule("NfcModule");
        // System.getProperty gives null when -Dcode is not set, and that null goes to NfcModule
        // unchanged.
        nfcModule.fillAndStartEmulation(System.getProperty("code"));
        Intent intent = shadowOf(app).getNextStartedService();
        System.out.println("NfcService started with accessCode: " + intent.getStringExtra("accessCode"));

        NfcService service = Robolectric.buildService(NfcService.class, intent).create().startCommand(0, 1).get();
        // The AID is written out here, while NfcAppTest reads it from the manifest; the two must
        // match.
        transceive(service, "00a4040007f863937152948300"); // SELECT application
        transceive(service, "00a4000c02e103"); // SELECT capability container
        transceive(service, "00b000000f"); // READ BINARY its 15 bytes
        transceive(service, "00a4000c02e104"); // SELECT NDEF file
        String length = transceive(service, "00b0000002"); // READ BINARY its length
        // If the length read fails with 6a82, substring(2, 4) is 82 and the final read asks for
        // 0x82 bytes.
        System.out.println("Reader read: " + NfcAppTest.text(transceive(service, "00b00002" + length.substring(2, 4))));

        nfcModule.stopEmulation();
        System.out.println("Stopped: " + shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static String transceive(NfcService service, String command) {
        // send does the hex conversion; this only prints the exchange.
        String response = send(service, command);
        System.out.println("Reader > " + command + "  < " + response);
        return response;
    }
}
