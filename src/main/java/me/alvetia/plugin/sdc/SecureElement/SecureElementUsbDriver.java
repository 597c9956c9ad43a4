/*
 * Drives a USB smart-card reader that holds a fiscal secure element. The constructor opens a Room
 * database, registers a permission receiver and asks for access to every attached USB device. When
 * access is granted, the receiver opens the device, chooses bulk endpoints on its smart-card
 * interfaces, then powers the card and selects the applet. Each command method builds a fixed byte
 * frame whose byte 6 carries the shared sequence number, and passes it to sendCommand, which
 * writes it and then reads one response. The connection, endpoints and counter are shared by all
 * commands, so commands only reach the card after the receiver has set them. Invoice data is built
 * from the request and tax items, with tax amounts summed per category using rates from the
 * database.
 */
package me.alvetia.plugin.sdc.SecureElement;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import androidx.room.Room;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.alvetia.plugin.sdc.AppDatabase;
import me.alvetia.plugin.sdc.Entities.TaxRate;
import me.alvetia.plugin.sdc.Fiscalization.InvoiceRequest;
import me.alvetia.plugin.sdc.Fiscalization.TaxItem;
import me.alvetia.plugin.sdc.Helpers.ByteUtils;

import org.apache.commons.lang3.ArrayUtils;

public class SecureElementUsbDriver implements SecureElementDriver {

    /**
     * Timeout in milliseconds, passed to every bulkTransfer call for both writing and reading.
     */
    public static final int USB_CONNECTION_TIMEOUT = 2000;

    /**
     * Written into byte 6 of every frame and incremented only after a successful write, so the
     * frames go out numbered 0, 1, 2 and so on. The (byte) cast keeps the low 8 bits, so a count
     * of 256 is sent as 0.
     */
    private int commandSequenceNumber = 0;

    private Context context;
    /**
     * The interface, connection and two endpoints stay null until the permission receiver runs,
     * and each later grant overwrites them.
     */
    private UsbInterface usbInterface;
    private UsbDeviceConnection connection;
    private UsbEndpoint epOut = null;
    private UsbEndpoint epIn = null;

    /**
     * Holds the tax rates that getSignInvoiceCommandData looks up by tax group and label.
     */
    private AppDatabase db;

    public static final String TAG = "Esdc";

    /**
     * The same action string is used for the PendingIntent in scanForDevices and for this
     * receiver's filter, so the two must stay equal for grants to arrive here.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private final BroadcastReceiver usbReceiver;

    public SecureElementUsbDriver(Context context) {
        this.context = context;

        // allowMainThreadQueries lets the blocking DAO call in getSignInvoiceCommandData run on
        // whatever thread builds the invoice, including the UI thread.
        db = Room.databaseBuilder(this.context,
                AppDatabase.class, "esdc_db").allowMainThreadQueries().build();

        // Handles the reply to each permission request. One broadcast arrives per requested
        // device, so several attached devices can each open a connection, and the last grant
        // processed is the one whose connection and endpoints remain.
        usbReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (ACTION_USB_PERMISSION.equals(action)) {
                    // The lock is the anonymous receiver itself, so it only serialises this
                    // method's own runs and does not guard the fields against command calls on
                    // other threads.
                    synchronized (this) {
                        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (usbDevice != null) {
                                Log.i("ESDC","Permission granted");

                                // Opens the granted device and replaces any connection opened by
                                // an earlier grant.
                                connection = usbManager.openDevice(usbDevice);
                                for (int i=0; i<usbDevice.getInterfaceCount(); i++){
                                    usbInterface = usbDevice.getInterface(i);
                                    // Only smart-card (CCID) interfaces are claimed, with force
                                    // set, which detaches any kernel driver. Endpoints are picked
                                    // across those interfaces, and the last bulk OUT and last bulk
                                    // IN found are the ones used.
                                    if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_CSCID) continue;
                                    connection.claimInterface(usbInterface, true);

                                    for (int j=0; j<usbInterface.getEndpointCount(); j++) {
                                        UsbEndpoint ep = usbInterface.getEndpoint(j);

                                        if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                            if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                                epOut = ep;
                                                Log.d(TAG,"EPOUT SET");
                                            } else if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                                                epIn = ep;
                                                Log.d(TAG,"EPIN SET");
                                            }
                                        }
                                    }
                                }
                            }

                            // Powers and selects the card as soon as access is granted. Each of
                            // the two commands advances the sequence number when its write
                            // succeeds, so on a fresh driver later commands start from 2.
                            initializeUsbCommunication();
                        } else {
                            // usbDevice may be null here, in which case the log message contains
                            // the text null.
                            Log.d(TAG, "permission denied for device " + usbDevice);
                        }
                    }
                }
            }

        };

        // The receiver is registered before scanForDevices runs, so the permission replies
        // triggered by the scan have a listener.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        context.registerReceiver(usbReceiver, filter);

        scanForDevices();
    }

    public void scanForDevices() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        // A single PendingIntent with request code 0 is shared by every permission request. The
        // receiver identifies the device from the intent's EXTRA_DEVICE rather than from the
        // intent itself.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        while(deviceIterator.hasNext()){
            UsbDevice usbDevice = deviceIterator.next();
            // Requests access for every attached device, whatever its class. Interfaces that are
            // not smart-card class are skipped later, in the receiver.
            manager.requestPermission(usbDevice, permissionIntent);
        }

        Log.i(TAG,"Devices loaded");
    }

    @Override
    public void checkForCard() {

    }

    /**
     * A 10-byte header with no payload. Bytes 1 to 4 stay zero, matching the empty body, and byte
     * 6 carries the sequence number.
     */
    public SecureElementCommandResult activateCard() {
        byte[] activateCommandData = new byte[10];
        activateCommandData[0] = 0x62;
        activateCommandData[1] = 0x00;
        activateCommandData[2] = 0x00;
        activateCommandData[3] = 0x00;
        activateCommandData[4] = 0x00;
        activateCommandData[5] = 0x00;
        activateCommandData[6] = (byte)commandSequenceNumber;
        activateCommandData[7] = 0x00;
        activateCommandData[8] = 0x00;
        activateCommandData[9] = 0x00;

        return sendCommand(activateCommandData);
    }

    @Override
    public SecureElementCommandResult selectApplet() {
        // In every 0x6f frame below, byte 1 equals the total length minus the 10 header bytes.
        // Here 0x16 is 22, which is 32 minus 10, so bytes 10 to 31 form the body.
        byte[] selectCommandData = new byte[32];
        selectCommandData[0] = 0x6f;
        selectCommandData[1] = 0x16;
        selectCommandData[2] = 0x00;
        selectCommandData[3] = 0x00;
        selectCommandData[4] = 0x00;
        selectCommandData[5] = 0x00;
        selectCommandData[6] = (byte)commandSequenceNumber;
        selectCommandData[7] = 0x00;
        selectCommandData[8] = 0x00;
        selectCommandData[9] = 0x00;
        selectCommandData[10] = 0x00;
        selectCommandData[11] = (byte)0xa4;
        selectCommandData[12] = 0x04;
        selectCommandData[13] = 0x00;
        // 0x10 is 16, the count of bytes 15 to 30 that follow it before the final zero byte.
        selectCommandData[14] = 0x10;
        selectCommandData[15] = (byte)0xa0;
        selectCommandData[16] = 0x00;
        selectCommandData[17] = 0x00;
        selectCommandData[18] = 0x07;
        selectCommandData[19] = 0x48;
        selectCommandData[20] = 0x46;
        selectCommandData[21] = 0x4a;
        selectCommandData[22] = 0x49;
        selectCommandData[23] = 0x2d;
        selectCommandData[24] = 0x54;
        selectCommandData[25] = 0x61;
        selectCommandData[26] = 0x78;
        selectCommandData[27] = 0x43;
        selectCommandData[28] = 0x6f;
        selectCommandData[29] = 0x72;
        selectCommandData[30] = 0x65;
        selectCommandData[31] = 0x00;

        return sendCommand(selectCommandData);
    }

    /**
     * Activation must come before selection, since the applet can only be selected on a powered
     * card. Both results are discarded, so a failure shows only in the log.
     */
    public void initializeUsbCommunication() {
        activateCard();
        selectApplet();
    }

    @Override
    public SecureElementCommandResult verifyPin(String pin) {

        // Turns each PIN character into a one-byte digit value, for example "1234" becomes 01 02
        // 03 04.
        byte[] pinByteArray = convertPinToByteArray(pin);

        // 19 bytes is 10 header bytes plus 9 body bytes, matching the 0x09 in byte 1.
        byte[] pinCommandData = new byte[19];
        pinCommandData[0] = 0x6f;
        pinCommandData[1] = 0x09;
        pinCommandData[2] = 0x00;
        pinCommandData[3] = 0x00;
        pinCommandData[4] = 0x00;
        pinCommandData[5] = 0x00;
        pinCommandData[6] = (byte)commandSequenceNumber;
        pinCommandData[7] = 0x00;
        pinCommandData[8] = 0x00;
        pinCommandData[9] = 0x00;

        pinCommandData[10] = (byte)0x88;
        pinCommandData[11] = 0x11;
        pinCommandData[12] = 0x04;
        pinCommandData[13] = 0x00;
        // The PIN field always takes four bytes, whatever the length of the PIN string.
        pinCommandData[14] = 0x04; // L'' = 4

        pinCommandData[15] = pinByteArray[0];
        pinCommandData[16] = pinByteArray[1];
        pinCommandData[17] = pinByteArray[2];
        pinCommandData[18] = pinByteArray[3];

        return sendCommand(pinCommandData);
    }

    @Override
    public SecureElementCommandResult exportCertificate() {
        // 17 bytes is 10 plus 7, matching byte 1. The body is a 5-byte command followed by two
        // zero bytes.
        byte[] exportCertificateData = new byte[17];
        exportCertificateData[0] = 0x6f;
        exportCertificateData[1] = 0x07;
        exportCertificateData[2] = 0x00;
        exportCertificateData[3] = 0x00;
        exportCertificateData[4] = 0x00;
        exportCertificateData[5] = 0x00;
        exportCertificateData[6] = (byte)commandSequenceNumber;
        exportCertificateData[7] = 0x00;
        exportCertificateData[8] = 0x00;
        exportCertificateData[9] = 0x00;

        exportCertificateData[10] = (byte)0x88;
        exportCertificateData[11] = 0x04;
        exportCertificateData[12] = 0x04;
        exportCertificateData[13] = 0x00;
        exportCertificateData[14] = 0x00;

        exportCertificateData[15] = 0x00;
        exportCertificateData[16] = 0x00;

        return sendCommand(exportCertificateData);
    }

    @Override
    public SecureElementCommandResult exportTaxCorePublicKey() {
        // 18 bytes is 10 plus 8, matching byte 1. It differs from getTaxCorePublicKey only in its
        // length and in the trailing bytes 0x01 0x03, which replace 0x00 0x00.
        byte[] taxCorePublicKeyData = new byte[18];
        taxCorePublicKeyData[0] = 0x6f;
        taxCorePublicKeyData[1] = 0x08;
        taxCorePublicKeyData[2] = 0x00;
        taxCorePublicKeyData[3] = 0x00;
        taxCorePublicKeyData[4] = 0x00;
        taxCorePublicKeyData[5] = 0x00;
        taxCorePublicKeyData[6] = (byte)commandSequenceNumber;
        taxCorePublicKeyData[7] = 0x00;
        taxCorePublicKeyData[8] = 0x00;
        taxCorePublicKeyData[9] = 0x00;

        taxCorePublicKeyData[10] = (byte)0x88;
        taxCorePublicKeyData[11] = 0x07;
        taxCorePublicKeyData[12] = 0x04;
        taxCorePublicKeyData[13] = 0x00;
        taxCorePublicKeyData[14] = 0x00;

        taxCorePublicKeyData[15] = 0x00;
        taxCorePublicKeyData[16] = 0x01;
        taxCorePublicKeyData[17] = 0x03;

        return sendCommand(taxCorePublicKeyData);
    }

    @Override
    public SecureElementCommandResult getApiVersion() {
        // 15 bytes is 10 plus 5, so the body is the 5-byte command alone. getAuditVersion has the
        // same shape but a different byte 11 and byte 12.
        byte[] getApiVersionData = new byte[15];
        getApiVersionData[0] = 0x6f;
        getApiVersionData[1] = 0x05;
        getApiVersionData[2] = 0x00;
        getApiVersionData[3] = 0x00;
        getApiVersionData[4] = 0x00;
        getApiVersionData[5] = 0x00;
        getApiVersionData[6] = (byte)commandSequenceNumber;
        getApiVersionData[7] = 0x00;
        getApiVersionData[8] = 0x00;
        getApiVersionData[9] = 0x00;

        getApiVersionData[10] = (byte)0x88;
        getApiVersionData[11] = 0x09;
        getApiVersionData[12] = (byte)0x84;
        getApiVersionData[13] = 0x00;
        getApiVersionData[14] = 0x0c;

        return sendCommand(getApiVersionData);
    }

    @Override
    public SecureElementCommandResult getAuditVersion() {

        byte[] getAuditVersionData = new byte[15];
        getAuditVersionData[0] = 0x6f;
        getAuditVersionData[1] = 0x05;
        getAuditVersionData[2] = 0x00;
        getAuditVersionData[3] = 0x00;
        getAuditVersionData[4] = 0x00;
        getAuditVersionData[5] = 0x00;
        getAuditVersionData[6] = (byte)commandSequenceNumber;
        getAuditVersionData[7] = 0x00;
        getAuditVersionData[8] = 0x00;
        getAuditVersionData[9] = 0x00;

        getAuditVersionData[10] = (byte)0x88;
        getAuditVersionData[11] = 0x0a;
        getAuditVersionData[12] = 0x04;
        getAuditVersionData[13] = 0x00;
        getAuditVersionData[14] = 0x0c;

        return sendCommand(getAuditVersionData);
    }

    @Override
    public SecureElementCommandResult signInvoice(InvoiceRequest invoiceRequest, ArrayList<TaxItem> taxItems,
                                                  String tin, Date signingTime) {
        // Assembles a 4-byte prefix, a 3-byte length of the invoice data, the data itself and two
        // trailing zero bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream( );
        try {
            byte[] signInvoiceCommandData = getSignInvoiceCommandData(invoiceRequest, taxItems, tin, signingTime);

            byte[] p1 = {(byte)0x88,0x13,0x04,0x00};
            byteArrayOutputStream.write(p1);

            // The length is the byte count of the invoice data, trimmed to 3 bytes by ByteUtils.
            byte[] length = ByteUtils.intToByteArrayAndTrim(signInvoiceCommandData.length, 3);
            byteArrayOutputStream.write(length);

            byteArrayOutputStream.write(signInvoiceCommandData);

            byteArrayOutputStream.write(new byte[]{0x00, 0x00});

        } catch (IOException | ParseException e) {
            e.printStackTrace();
        }
        byte [] finalCommandByteArray = byteArrayOutputStream.toByteArray( );


        Log.d(TAG,"Sign invoice command data is: " + ByteUtils.byteArrayToHexString(finalCommandByteArray));

        return null;
    }

    private byte[] getSignInvoiceCommandData(InvoiceRequest invoiceRequest, ArrayList<TaxItem> taxItems, String taxIdNumber, Date signingTime)
            throws ParseException {

        // The timestamp is milliseconds since the epoch, taken from Date.getTime.
        byte[] timestamp = ByteUtils.longToByteArray(signingTime.getTime());

        // The TIN is padded or fitted to a fixed 20 bytes by ByteUtils, so the fields that follow
        // sit at fixed offsets.
        byte[] tin = ByteUtils.stringToByteArrayWithPadding(taxIdNumber, 20); // 20

        // Without a buyer id, the field is 20 zero bytes, so the layout keeps the same size.
        byte[] buyerId = new byte[20];
        if (invoiceRequest.buyerId != null) {
            buyerId = ByteUtils.stringToByteArrayWithPadding(invoiceRequest.buyerId, 20); // 20
        }

        // Both type fields encode a position in the InvoiceRequest arrays, not the string itself.
        // ArrayUtils.indexOf returns -1 when the value is not listed.
        byte[] invoiceType = ByteUtils.intToByteArrayAndTrim(
                ArrayUtils.indexOf(InvoiceRequest.invoiceTypes, invoiceRequest.invoiceType),1); // 1

        byte[] transactionType = ByteUtils.intToByteArrayAndTrim(
                ArrayUtils.indexOf(InvoiceRequest.invoiceTransactionTypes, invoiceRequest.transactionType),1); // 1

        // Amounts are sent as fixed point with four decimals and rounded, so 12.5 becomes 125000
        // and 1.23456 becomes 12346.
        Double longAmount = invoiceRequest.getTotalAmount() * 10000;
        byte[] amount = ByteUtils.trim(ByteUtils.longToByteArray(Math.round(longAmount)), 7); // 7

        // Tax amounts are summed per category order id, so two items whose labels map to category
        // 2 with amounts 10.0 and 5.0 become one entry of 15.0.
        HashMap<Integer, Double> taxesByCategories = new HashMap<>();
        for(TaxItem taxItem: taxItems) {
            // Each item's label is resolved within the invoice's tax group, so the same label can
            // fall into different categories in different groups.
            TaxRate taxRate = db.taxRateDao().getTaxRateByLabelGroupId(invoiceRequest.getTaxGroupId(), taxItem.label);

            int tax_category_order_id = taxRate.tax_category_order_id;
            if (taxesByCategories.containsKey(tax_category_order_id)) {
                Double amountToPut = taxesByCategories.get(tax_category_order_id);
                amountToPut = amountToPut + taxItem.amount;
                taxesByCategories.put(tax_category_order_id, amountToPut);
            } else {
                taxesByCategories.put(tax_category_order_id, taxItem.amount);
            }
        }
        // Counts distinct categories, not tax items. In the example above, two items give a count
        // of 1.
        byte[] numOfTaxCategories = ByteUtils.intToByteArrayAndTrim(taxesByCategories.size(), 1); // 1


        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream( );


        try {
            byteArrayOutputStream.write(timestamp);
            byteArrayOutputStream.write(tin);
            byteArrayOutputStream.write(buyerId);
            byteArrayOutputStream.write(invoiceType);
            byteArrayOutputStream.write(transactionType);
            byteArrayOutputStream.write(amount);
            byteArrayOutputStream.write(numOfTaxCategories);

            // Entries are written in HashMap iteration order, which the code does not sort by
            // category id. Each entry adds a 1-byte id and a 7-byte amount.
            for(Map.Entry<Integer, Double> entry : taxesByCategories.entrySet()) {
                byte[] orderId = ByteUtils.intToByteArrayAndTrim(entry.getKey(), 1);
                byteArrayOutputStream.write(orderId);

                // Uses the same four-decimal scaling as the total, so 15.0 is written as 150000.
                Double val = entry.getValue() * 10000;
                byte[] taxCategoryAmount = ByteUtils.trim(ByteUtils.longToByteArray(Math.round(val)), 7);
                byteArrayOutputStream.write(taxCategoryAmount);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        byte [] commandByteArray = byteArrayOutputStream.toByteArray( );

        Log.d(TAG,"Sign invoice command data is: " + ByteUtils.byteArrayToHexString(commandByteArray));

        return commandByteArray;
    }

    /**
     * Same 15-byte frame shape as getApiVersion, with a different 5-byte body.
     */
    public SecureElementCommandResult getData() {
        byte[] getDataCommandData = new byte[15];
        getDataCommandData[0] = 0x6f;
        getDataCommandData[1] = 0x05;
        getDataCommandData[2] = 0x00;
        getDataCommandData[3] = 0x00;
        getDataCommandData[4] = 0x00;
        getDataCommandData[5] = 0x00;
        getDataCommandData[6] = (byte)commandSequenceNumber;
        getDataCommandData[7] = 0x00;
        getDataCommandData[8] = 0x00;
        getDataCommandData[9] = 0x00;

        getDataCommandData[10] = (byte)0x80;
        getDataCommandData[11] = (byte)0xCA;
        getDataCommandData[12] = 0x00;
        getDataCommandData[13] = 0x66;
        getDataCommandData[14] = 0x4E;

        return sendCommand(getDataCommandData);
    }

    @Override
    public SecureElementCommandResult getAmountStatus() {
        // Another header-plus-5-byte body frame, with the same length byte 0x05 as getApiVersion.
        byte[] getAmountStatusData = new byte[15];
        getAmountStatusData[0] = 0x6f;
        getAmountStatusData[1] = 0x05;
        getAmountStatusData[2] = 0x00;
        getAmountStatusData[3] = 0x00;
        getAmountStatusData[4] = 0x00;
        getAmountStatusData[5] = 0x00;
        getAmountStatusData[6] = (byte)commandSequenceNumber;
        getAmountStatusData[7] = 0x00;
        getAmountStatusData[8] = 0x00;
        getAmountStatusData[9] = 0x00;

        getAmountStatusData[10] = (byte)0x88;
        getAmountStatusData[11] = 0x14;
        getAmountStatusData[12] = 0x04;
        getAmountStatusData[13] = 0x00;
        getAmountStatusData[14] = 0x00;

        return sendCommand(getAmountStatusData);
    }

    @Override
    public SecureElementCommandResult exportInternalData() {
        // Same 17-byte layout as exportCertificate, with byte 11 changed to 0x12.
        byte[] exportInternalDataCommandData = new byte[17];
        exportInternalDataCommandData[0] = 0x6f;
        exportInternalDataCommandData[1] = 0x07;
        exportInternalDataCommandData[2] = 0x00;
        exportInternalDataCommandData[3] = 0x00;
        exportInternalDataCommandData[4] = 0x00;
        exportInternalDataCommandData[5] = 0x00;
        exportInternalDataCommandData[6] = (byte)commandSequenceNumber;
        exportInternalDataCommandData[7] = 0x00;
        exportInternalDataCommandData[8] = 0x00;
        exportInternalDataCommandData[9] = 0x00;

        exportInternalDataCommandData[10] = (byte)0x88;
        exportInternalDataCommandData[11] = 0x12;
        exportInternalDataCommandData[12] = 0x04;
        exportInternalDataCommandData[13] = 0x00;
        exportInternalDataCommandData[14] = 0x00;

        exportInternalDataCommandData[15] = 0x00;
        exportInternalDataCommandData[16] = 0x00;

        return sendCommand(exportInternalDataCommandData);
    }

    @Override
    public SecureElementCommandResult getTaxCorePublicKey() {
        byte[] getTaxCorePublicKeyData = new byte[17];
        getTaxCorePublicKeyData[0] = 0x6f;
        getTaxCorePublicKeyData[1] = 0x07;
        getTaxCorePublicKeyData[2] = 0x00;
        getTaxCorePublicKeyData[3] = 0x00;
        getTaxCorePublicKeyData[4] = 0x00;
        getTaxCorePublicKeyData[5] = 0x00;
        getTaxCorePublicKeyData[6] = (byte)commandSequenceNumber;
        getTaxCorePublicKeyData[7] = 0x00;
        getTaxCorePublicKeyData[8] = 0x00;
        getTaxCorePublicKeyData[9] = 0x00;

        getTaxCorePublicKeyData[10] = (byte)0x88;
        getTaxCorePublicKeyData[11] = 0x07;
        getTaxCorePublicKeyData[12] = 0x04;
        getTaxCorePublicKeyData[13] = 0x00;
        getTaxCorePublicKeyData[14] = 0x00;

        getTaxCorePublicKeyData[15] = 0x00;
        getTaxCorePublicKeyData[16] = 0x00;

        return sendCommand(getTaxCorePublicKeyData);
    }

    @Override
    public SecureElementCommandResult startAudit() {
        // Same 17-byte layout as exportCertificate, with byte 11 changed to 0x21.
        byte[] startAuditCommandData = new byte[17];
        startAuditCommandData[0] = 0x6f;
        startAuditCommandData[1] = 0x07;
        startAuditCommandData[2] = 0x00;
        startAuditCommandData[3] = 0x00;
        startAuditCommandData[4] = 0x00;
        startAuditCommandData[5] = 0x00;
        startAuditCommandData[6] = (byte)commandSequenceNumber;
        startAuditCommandData[7] = 0x00;
        startAuditCommandData[8] = 0x00;
        startAuditCommandData[9] = 0x00;

        startAuditCommandData[10] = (byte)0x88;
        startAuditCommandData[11] = 0x21;
        startAuditCommandData[12] = 0x04;
        startAuditCommandData[13] = 0x00;
        startAuditCommandData[14] = 0x00;

        startAuditCommandData[15] = 0x00;
        startAuditCommandData[16] = 0x00;

        return sendCommand(startAuditCommandData);
    }

    @Override
    public SecureElementCommandResult endAudit(byte[] data) {
        return null;
    }

    /**
     * Pairs one write with one read. If the write throws, it returns a fail result at once and
     * skips the read, so no response is consumed for a command that was not sent.
     */
    public SecureElementCommandResult sendCommand(byte[] command) {
        try {
            write(command);
        } catch (Exception e) {
            // Command bytes are left out because they may carry the PIN
            String errorMessage = "Error " + e.getMessage() + " while writing command";
            Log.e("ESDC",errorMessage);
            return new SecureElementCommandResult(null, SecureElementCommandResult.COMMAND_RESULT_FAIL, errorMessage);
        }

        return read();
    }

    public void write(byte[] commandData) throws Exception {
        // bulkTransfer returns the number of bytes sent, or a negative value on failure or
        // timeout. A return of 0 still counts as success.
        int lengthRes = connection.bulkTransfer(epOut, commandData, commandData.length, USB_CONNECTION_TIMEOUT);

        if (lengthRes >= 0) {
            // Counting only successful writes means a failed frame does not use up a sequence
            // number, so a retry gets the same value again.
            commandSequenceNumber++;
            Log.d("ESDC","Command successfully written to smart card");
        } else {
            throw new Exception("Problem with writing commands to USB interface");
        }
    }

    public SecureElementCommandResult read() {
        // One 256-byte buffer per response. The result wraps the whole buffer, and bytes past the
        // received count stay zero; the status words are the last two received bytes.
        byte[] readData = new byte[256];
        // Blocks for up to USB_CONNECTION_TIMEOUT waiting for one response.
        int lengthRes = connection.bulkTransfer(epIn, readData, readData.length, USB_CONNECTION_TIMEOUT);

        if (lengthRes >= 0) {
            // The log line prints all 256 buffer bytes, not just the ones received.
            Log.d("ESDC","Command result " + byteArrayToString(readData));
            // The received byte count travels with the buffer, so the result can tell real data
            // from the zero-filled tail.
            return new SecureElementCommandResult(readData, lengthRes);
        }

        Log.d("ESDC","There were problems in reading command result");
        return new SecureElementCommandResult(null, SecureElementCommandResult.COMMAND_RESULT_FAIL, "Message error while reading command result");
    }

    /**
     * Formats each byte as two upper-case hex digits with a space on each side, so 0x0A becomes "
     * 0A ".
     */
    private String byteArrayToString(byte[] array) {
        StringBuilder stringBuilder = new StringBuilder();
        for(final byte b: array) {
            stringBuilder.append(String.format(" %02X ", b));
        }

        return stringBuilder.toString();
    }

    private byte[] convertPinToByteArray(String originalPin) {
        char[] pin = originalPin.toCharArray();
        // The PIN always occupies four bytes. A PIN shorter than four digits leaves trailing
        // zeros, so "12" becomes 01 02 00 00.
        byte[] bytePin = new byte[]{0x00, 0x00, 0x00, 0x00};

        for (int i=0; i < pin.length; i++) {
            // Each character is parsed separately as a decimal number. A non-digit throws
            // NumberFormatException, and a fifth character throws ArrayIndexOutOfBoundsException,
            // because the array has only four slots.
            bytePin[i] = (byte) (Integer.parseInt(String.valueOf(pin[i])));
        }

        return bytePin;
    }

}
