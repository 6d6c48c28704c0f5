package com.pridero;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

/**
 * Emulates a read-only NFC Forum Type 4 tag. The reader selects the application, then the
 * capability container and NDEF file, then reads with READ BINARY.
 */
public class NfcService extends HostApduService {

    private final static String TAG = "PrideroService";

    private static final byte[] SELECT_APPLICATION = {
            (byte) 0x00, // CLA Class
            (byte) 0xA4, // INS Instruction
            (byte) 0x04, // P1 Parameter 1
            (byte) 0x00, // P2 Parameter 2
            (byte) 0x07, // Length
            (byte) 0xf8, // Aid
            (byte) 0x63, // Aid
            (byte) 0x93, // Aid
            (byte) 0x71, // Aid
            (byte) 0x52, // Aid
            (byte) 0x94, // Aid
            (byte) 0x83, // Aid
            (byte) 0x00 // Le
    };
    private static final byte[] SELECT_CAPABILITY_CONTAINER = {
            (byte) 0x00, // CLA
            (byte) 0xA4, // Instruction
            (byte) 0x00, // Parameter 1
            (byte) 0x0c, // Parameter 2
            (byte) 0x02, // Lc field
            (byte) 0xe1, (byte) 0x03 // File identifier
    };
    private static final byte[] SELECT_NDEF_FILE = {
            (byte) 0x00, // CLA
            (byte) 0xA4, // Instruction
            (byte) 0x00, // Parameter 1
            (byte) 0x0c, // Parameter 2
            (byte) 0x02, // Lc field
            (byte) 0xe1, (byte) 0x04 // File identifier
    };

    /**
     * 15 bytes, matching CCLEN; it declares file E104 of up to 255 bytes, readable and not
     * writable.
     */
    private static final byte[] CAPABILITY_CONTAINER_FILE = {
            (byte) 0x00, (byte) 0x0f, // CCLEN length of the CC file
            (byte) 0x20, // Mapping version
            (byte) 0x00, (byte) 0x3b, // MLe maximum
            (byte) 0x00, (byte) 0x34, // MLc maximum
            (byte) 0x04, // T field of the NDEF File Control TLV
            (byte) 0x06, // L field of the NDEF File Control TLV
            (byte) 0xe1, (byte) 0x04, // File Identifier of NDEF file
            (byte) 0x00, (byte) 0xff, // Maximum NDEF file size of 255 bytes
            (byte) 0x00, // Read access without any security
            (byte) 0xff, // No write access
    };

    private static final byte[] SUCCESS_SW = {
            (byte) 0x90,
            (byte) 0x00
    };
    /**
     * Returned for any command that is unrecognised or cannot be served.
     */
    private static final byte[] FAILURE_SW = {
            (byte) 0x6A,
            (byte) 0x82
    };

    /**
     * Null until an access code arrives in onStartCommand, so every read of it fails before then.
     */
    private byte[] mNdefRecordFile;
    /**
     * True while the capability container is the file last selected; READ BINARY reads it then.
     */
    private boolean mCapabilityContainerSelected;

    public NfcService() {
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        Log.d(TAG, "commandApdu: " + bytesToHex(commandApdu));
        // Commands must match these arrays byte for byte, so a SELECT with other parameters or
        // trailing bytes gets the failure status.
        if (Arrays.equals(SELECT_APPLICATION, commandApdu)) {
            Log.d(TAG, "responseApdu: " + bytesToHex(SUCCESS_SW));
            return SUCCESS_SW;
        } else if (Arrays.equals(SELECT_CAPABILITY_CONTAINER, commandApdu)) {
            mCapabilityContainerSelected = true;
            Log.d(TAG, "responseApdu: " + bytesToHex(SUCCESS_SW));
            return SUCCESS_SW;
        } else if (Arrays.equals(SELECT_NDEF_FILE, commandApdu)) {
            mCapabilityContainerSelected = false;
            Log.d(TAG, "responseApdu: " + bytesToHex(SUCCESS_SW));
            return SUCCESS_SW;
        } else if (commandApdu.length >= 5 && commandApdu[0] == (byte) 0x00 && commandApdu[1] == (byte) 0xB0) { // READ BINARY
            // The offset is big-endian in P1-P2, so 00 02 gives 2. Le is one unsigned byte, from 0
            // to 255.
            int offset = ((0x00ff & commandApdu[2]) * 256) + (0x00ff & commandApdu[3]);
            int le = 0x00ff & commandApdu[4];
            byte[] file = mCapabilityContainerSelected ? CAPABILITY_CONTAINER_FILE : mNdefRecordFile;
            byte[] dataToSend = new byte[le + SUCCESS_SW.length];
            Log.d(TAG, "DataToSend: " + bytesToHex(dataToSend));
            // A read running past the end of the selected file, or of the NDEF file before it
            // exists, gets the failure status rather than partial data.
            if (file != null && offset + le <= file.length) {
                System.arraycopy(file, offset, dataToSend, 0, le);
                System.arraycopy(SUCCESS_SW, 0, dataToSend, le, SUCCESS_SW.length);
                Log.d(TAG, "responseApdu: " + bytesToHex(dataToSend));
                return dataToSend;
            }
        }
        Log.d(TAG, "responseApdu: " + bytesToHex(FAILURE_SW));
        return FAILURE_SW;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Starting service");
        if (intent != null) {
            if (intent.hasExtra("accessCode")) {
                Log.d(TAG, "Found access code");
                NdefMessage message = getNdefMessage(intent.getStringExtra("accessCode"));
                if (message != null) {
                    int fileSize = message.getByteArrayLength();
                    // The file is a two-byte big-endian length followed by the message. A 20-byte
                    // message gives 00 14, then the 20 bytes.
                    mNdefRecordFile = new byte[fileSize + 2];

                    mNdefRecordFile[0] = (byte) ((0xff00 & fileSize) / 256);
                    mNdefRecordFile[1] = (byte) (0x00ff & fileSize);
                    System.arraycopy(message.toByteArray(), 0, mNdefRecordFile, 2,
                            message.getByteArrayLength());
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDeactivated(int reason) {
        Log.d(TAG, "Stopping service");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroyed Service");
    }

    private NdefMessage getNdefMessage(String text) {
        // An empty code yields no message and leaves any earlier file in place.
        if (text.length() == 0)
            return null;

        return new NdefMessage(NdefRecord.createTextRecord("en", text));
    }

    public String bytesToHex(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (byte byt : bytes)
            result.append(Integer.toString((byt & 0xff) + 0x100, 16).substring(1));
        return result.toString();
    }

}
