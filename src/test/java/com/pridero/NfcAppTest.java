/*
 * Robolectric tests that play JS and an NFC reader: MainActivity starts the React host, NfcModule
 * starts or stops NfcService, and the service, built from the captured start intent, answers
 * command APDUs given in hex. Modules exist only once an activity has started the host, so
 * nfcModule() sets one up first.
 */
package com.pridero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.nfc.NdefMessage;
import android.nfc.cardemulation.HostApduService;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class NfcAppTest {

    /**
     * SELECT of file E104, the NDEF file; READ BINARY commands after it read from that file.
     */
    private static final String SELECT_NDEF = "00a4000c02e104";

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsTheSplashAndStartsTheHostWithNfcModuleInFullscreen() {
        // setup() runs onCreate, where ReactActivity starts the host and fills its module map.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // Dialog wraps its context in a ContextThemeWrapper holding the theme it was given, so the
        // theme id is read back from there.
        assertEquals(R.style.SplashScreenTheme, ((ContextThemeWrapper) splash.getContext()).getThemeResId());
        assertEquals("pridero", app.getReactNativeHost().getComponentName());
        assertTrue(app.getReactNativeHost().getNativeModule("NfcModule") instanceof NfcModule);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void startEmulationStartsNfcServiceWithTheAccessCode() {
        Intent intent = startEmulation();
        assertEquals(NfcService.class.getName(), intent.getComponent().getClassName());
        // Only the text before the time stamp is fixed; the time stamp is matched by shape, as it
        // changes with the clock.
        assertTrue(intent.getStringExtra("accessCode").matches("fmecs123 on \\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void stopEmulationStopsNfcService() {
        nfcModule().stopEmulation();
        assertEquals(NfcService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void readerRoutedByTheManifestReadsTheAccessCode() throws Exception {
        PackageManager pm = app.getPackageManager();
        // GET_META_DATA is needed, or loadXmlMetaData below finds no meta-data.
        ServiceInfo info = pm.resolveService(new Intent(HostApduService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).serviceInfo;
        assertEquals(NfcService.class.getName(), info.name);
        assertEquals("android.permission.BIND_NFC_SERVICE", info.permission);
        XmlResourceParser xml = info.loadXmlMetaData(pm, HostApduService.SERVICE_META_DATA);
        String aid = null;
        // Takes the first element with an android:name attribute as the AID; if none has one, aid
        // stays null and the SELECT below fails to parse the text null.
        while (aid == null && xml.next() != XmlPullParser.END_DOCUMENT) {
            aid = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
        }

        Intent intent = startEmulation();
        NfcService service = Robolectric.buildService(NfcService.class, intent).create().startCommand(0, 1).get();
        // SELECT by name: Lc 07, the seven AID bytes, then Le 00; the AID comes from the manifest,
        // so this also checks that manifest and service agree.
        assertEquals("9000", send(service, "00a4040007" + aid + "00"));
        assertEquals("9000", send(service, "00a4000c02e103"));
        // READ BINARY at offset 0 of 0x0f = 15 bytes, the whole capability container, followed by
        // 9000.
        assertEquals("000f20003b00340406e10400ff00ff9000", send(service, "00b000000f"));
        assertEquals("9000", send(service, SELECT_NDEF));
        String length = send(service, "00b0000002");
        // The high length byte must be 00, so the next read's Le needs only the low byte.
        assertTrue(length.matches("00..9000"));
        // Reads from offset 2, past the length bytes; for a length response 00139000, substring(2,
        // 4) is 13 and the command is 00b0000213, asking for 0x13 = 19 bytes.
        assertEquals(intent.getStringExtra("accessCode"), text(send(service, "00b00002" + length.substring(2, 4))));
    }

    @Test
    public void commandsThatCannotBeServedGetTheFailureStatus() {
        // "x" makes a 10-byte file: two length bytes, then an 8-byte message.
        ServiceController<NfcService> controller =
                Robolectric.buildService(NfcService.class, new Intent().putExtra("accessCode", "x")).create();
        NfcService service = controller.get();
        send(service, SELECT_NDEF);
        // No start command has delivered an access code yet, so this read must fail.
        assertEquals("read before any access code", "6a82", send(service, "00b0000002"));
        controller.startCommand(0, 1);
        String file = send(service, "00b000000a");
        assertTrue(file.endsWith("9000"));
        // 0x0b = 11 bytes is one more than the 10-byte file.
        assertEquals("read past the end", "6a82", send(service, "00b000000b"));
        assertEquals("unknown command", "6a82", send(service, "00ca000000"));
        assertEquals("SELECT with one other byte", "6a82", send(service, "00a4040007f863937152948400"));
        service.onStartCommand(new Intent().putExtra("accessCode", ""), 0, 2);
        assertEquals("an empty access code leaves the earlier file", file, send(service, "00b000000a"));
    }

    /**
     * Each call sets up a new activity, which restarts the host: the module map is cleared and a
     * new NfcModule is returned.
     */
    private NfcModule nfcModule() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return (NfcModule) app.getReactNativeHost().getNativeModule("NfcModule");
    }

    private Intent startEmulation() {
        nfcModule().fillAndStartEmulation("#12#3");
        // Robolectric only records the startService intent; the tests build the service from it
        // themselves.
        return shadowOf(app).getNextStartedService();
    }

    /** A reader's command and the response, in hex. */
    static String send(NfcService service, String command) {
        // The expected strings are lowercase hex, so comparisons rely on bytesToHex writing
        // lowercase; the null argument is the extras Bundle.
        return service.bytesToHex(service.processCommandApdu(HexFormat.of().parseHex(command), null));
    }

    /** The text of the first record of the NDEF message that a READ BINARY response holds. */
    static String text(String response) throws Exception {
        // Drops the last four hex digits, the two-byte status word.
        byte[] message = HexFormat.of().parseHex(response.substring(0, response.length() - 4));
        byte[] payload = new NdefMessage(message).getRecords()[0].getPayload();
        // In a Text record the low six bits of the status byte give the language code length:
        // status 0x02 with en gives start 3.
        int start = 1 + (payload[0] & 0x3f); // after the status byte and language code
        return new String(payload, start, payload.length - start, StandardCharsets.UTF_8);
    }
}
