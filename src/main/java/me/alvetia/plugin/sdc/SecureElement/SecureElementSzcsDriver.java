/*
 * Drives a secure element in the SAM1 slot of the device's card reader through the com.zcs.sdk
 * card API, using a single instance that getInstance creates lazily. Most operations take the
 * application-context monitor, reset the card and select the applet, then build an APDU and pass
 * it to sendCommand; invoice signing also verifies the stored PIN. sendCommand exchanges the bytes
 * and wraps the reply in a SecureElementCommandResult. It turns a missing status word, or the
 * PIN-required, locked and fiscalization-disabled replies, into exceptions. SDK power-on and
 * initialization are queued on the SDK's single-thread executor when the instance is built, so
 * they finish asynchronously.
 */
package me.alvetia.plugin.sdc.SecureElement;

import android.app.Application;
import android.content.Context;

import com.elvishew.xlog.XLog;
import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Sys;
import com.zcs.sdk.card.CardReaderManager;
import com.zcs.sdk.card.CardSlotNoEnum;
import com.zcs.sdk.card.ICCard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import me.alvetia.plugin.sdc.AppDatabase;
import me.alvetia.plugin.sdc.Entities.TaxRate;
import me.alvetia.plugin.sdc.Exceptions.CardLockedException;
import me.alvetia.plugin.sdc.Exceptions.InvoiceFiscalizationDisabledException;
import me.alvetia.plugin.sdc.Exceptions.PinNotVerifiedException;
import me.alvetia.plugin.sdc.Exceptions.SmartCardNotFoundException;
import me.alvetia.plugin.sdc.Fiscalization.InvoiceRequest;
import me.alvetia.plugin.sdc.Fiscalization.TaxItem;
import me.alvetia.plugin.sdc.Helpers.ByteUtils;
import me.alvetia.plugin.sdc.PinContainer;
import me.alvetia.plugin.sdc.Services.DbService;

import org.apache.commons.lang3.ArrayUtils;

public class SecureElementSzcsDriver implements SecureElementDriver {


    /**
     * Its monitor serializes every card exchange. Operations lock it and then call
     * resetCardAndSelectApplet, verifyPin or sendCommand, which lock it again; Java monitors are
     * reentrant, so these nested locks do not block.
     */
    private Application applicationContext;

    private AppDatabase db;

    private CardReaderManager cardReaderManager;
    private ICCard iccCard;
    /**
     * Field initializers run in declaration order, so mSys below is taken from this DriverManager
     * before the constructor body reassigns the field from getInstance again.
     */
    private DriverManager mDriverManager = DriverManager.getInstance();
    private final Sys mSys = mDriverManager.getBaseSysDevice();
    private final ExecutorService mSingleThreadExecutor;

    private CardSlotNoEnum slotNum = CardSlotNoEnum.SDK_ICC_SAM1;
    private int sdkInitCount = 0;
    private boolean sdkInitialized = false;

    /**
     * Set by the first getInstance call; later calls return it and ignore their context argument.
     */
    private static SecureElementSzcsDriver instance;

    /**
     * Keeps the Application behind the given context as the lock, fetches the card reader and IC
     * card handles, then queues SDK initialization; the constructor returns before that work has
     * run.
     */
    private SecureElementSzcsDriver(Context context) {
        applicationContext = (Application) context.getApplicationContext();
        db = DbService.getDbInstance(context);
        mSingleThreadExecutor = mDriverManager.getSingleThreadExecutor();
        mDriverManager = DriverManager.getInstance();
        cardReaderManager = mDriverManager.getCardReadManager();
        iccCard = cardReaderManager.getICCard();
        initSdk(false);
    }

    public static SecureElementSzcsDriver getInstance(Context context) {
        if (instance == null) {
            instance = new SecureElementSzcsDriver(context);
        }

        return instance;
    }

    /**
     * Queues power-on, a one-second wait and sdkInit on the SDK's single-thread executor, so they
     * run after this method returns and nothing here waits for them. An sdkInit failure is only
     * logged.
     */
    private void initSdk(boolean reset) {
        XLog.i("Initializing SZCS SDK");

        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A failing firmware version query means the device has to be powered on first
                int status = mSys.getFirmwareVer(new String[1]);
                int sysPowerOn = 0;
                if (0 != status) {
                    sysPowerOn = mSys.sysPowerOn();
                    XLog.i("SZCS SDK sysPowerOn: " + sysPowerOn);
                    try {
                        // Gives the device a second between power-on and sdkInit; an interrupt
                        // cuts the wait short and is logged, and sdkInit still runs.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        XLog.e("Error while initializing SZCS SDK", e);
                    }
                }

                int initResult = mSys.sdkInit();
                if (0 != initResult) {
                    XLog.d("SZCS SDK could not be initialized");
                }
            }
        });
    }

    /**
     * Returns false only when the reset-and-select exchange throws SmartCardNotFoundException; any
     * other exception, such as CardLockedException, still reports a card as present.
     */
    public boolean isCardInserted() {
        boolean cardFound = true;

        try {
            synchronized (applicationContext) {
                resetCardAndSelectApplet();
            }
        } catch (Exception e) {
            if (e instanceof SmartCardNotFoundException) {
                cardFound = false;
            }
        }

        return cardFound;
    }

    @Override
    public void checkForCard() throws Exception {
        synchronized (applicationContext) {
            resetCardAndSelectApplet();
        }
    }

    /**
     * Sends one APDU and interprets the reply. recBufferSize sizes the receive buffer, and the SDK
     * writes the real reply length into recvLen, which locates SW1 and SW2. The checks run in
     * order: no status word, then 63 01, then 63 10, then 63 07 or 63 05. Any other pair is
     * returned, and its isSuccess tells success from failure.
     */
    public SecureElementCommandResult sendCommand(byte[] apduCommand, int recBufferSize) throws SmartCardNotFoundException, PinNotVerifiedException, CardLockedException, InvoiceFiscalizationDisabledException {
        SecureElementCommandResult result;

        synchronized (applicationContext) {
            // The PIN verification command carries the PIN itself, so only its header is logged
            boolean carriesPin = apduCommand != null && apduCommand.length > 5 && apduCommand[0] == (byte) 0x88 && apduCommand[1] == 0x11;
            XLog.d("Sending command: " + ByteUtils.byteArrayToHexString(carriesPin ? Arrays.copyOf(apduCommand, 5) : apduCommand));

            int[] recvLen = new int[1];

            byte[] recvData = new byte[recBufferSize];

            // The SDK return code is only logged and validity is judged from the status bytes, so
            // an exchange that leaves recvLen at 0 ends in SmartCardNotFoundException.
            int icRes = iccCard.icExchangeAPDU(slotNum, apduCommand, recvData, recvLen);
            XLog.d("Response from Smart Card SDK: " + icRes);
            XLog.d("Response is: " + ByteUtils.byteArrayToHexString(recvData));

            result = new SecureElementCommandResult(recvData, recvLen[0]);

            if (!result.isValidAPDUResponse()) {
                throw new SmartCardNotFoundException();
            }

            if (result.signalsRequiredPinVerification()) {
                throw new PinNotVerifiedException();
            }

            if (result.signalsLockedCard()) {
                throw new CardLockedException();
            }

            if (result.signalsDisabledInvoiceFiscalization()) {
                throw new InvoiceFiscalizationDisabledException();
            }
        }

        return result;
    }

    public SecureElementCommandResult sendCommand(byte[] apduCommand) throws SmartCardNotFoundException, PinNotVerifiedException, CardLockedException, InvoiceFiscalizationDisabledException {
        return this.sendCommand(apduCommand, 50);
    }

    /**
     * Sends the select command without a reset of its own; callers that need a fresh card state
     * use resetCardAndSelectApplet.
     */
    public SecureElementCommandResult selectApplet() throws Exception {
        byte[] selectAppletCommand = new byte[] {0, -92, 4, 0, 16, -96, 0, 0, 7, 72, 70, 74, 73, 45, 84, 97, 120, 67, 111, 114, 101, 0};
        return sendCommand(selectAppletCommand ,10);
    }

    /**
     * Resets and reselects the applet before sending the PIN, so the command always follows a
     * fresh selection. A CardLockedException is recorded as a locked card through the settings DAO
     * before it is rethrown; PinNotVerifiedException and the other exceptions pass through
     * unrecorded.
     */
    public SecureElementCommandResult verifyPin(String pin) throws Exception {

        XLog.i("Verifying PIN. Thread: " + Thread.currentThread().getName());
        SecureElementCommandResult result;

        synchronized (applicationContext) {
            resetCardAndSelectApplet();

            // Each digit becomes one byte holding its value, so "1234" is sent as 01 02 03 04
            // after the header that ends in length 04.
            byte pinByteArray[] = convertPinToByteArray(pin);

            byte[] verifyPinCommand = new byte[]{
                    (byte) 0x88, (byte) 0x11, 0x04, 0x00, (byte) 0x04, pinByteArray[0], pinByteArray[1], pinByteArray[2], pinByteArray[3]
            };

            try {
                result = sendCommand(verifyPinCommand, 10);
            } catch (CardLockedException e) {
                db.settingsDao().setCardLocked();
                throw e;
            }
        }

        return result;
    }

    public SecureElementCommandResult exportCertificate() throws Exception {
        XLog.i("Exporting certificate. Thread: " + Thread.currentThread().getName());

        SecureElementCommandResult result;

        synchronized (applicationContext) {
            resetCardAndSelectApplet();
            byte[] exportCertificateCommand = new byte[]{(byte) 0x88, 0x04, 0x04, 0x00, 0x00, 0x00, 0x00};
            result = sendCommand(exportCertificateCommand, 2000);
        }

        return result;

    }

    /**
     * Sends the same command bytes as getTaxCorePublicKey; the two differ only in receive buffer
     * size, 300 bytes here against 512 there.
     */
    public SecureElementCommandResult exportTaxCorePublicKey() throws Exception {
        XLog.i("Verifying TaxCore public key. Thread: " + Thread.currentThread().getName());

        SecureElementCommandResult result;

        synchronized (applicationContext) {
            resetCardAndSelectApplet();
            byte[] exportTaxCorePublicKeyCommand = new byte[]{(byte) 0x88, 0x07, 0x04, 0x00, 0x00, 0x00, 0x00};
            result = sendCommand(exportTaxCorePublicKeyCommand, 300);
        }

        return result;
    }

    public SecureElementCommandResult getApiVersion() throws Exception {
        XLog.i("Extracting API version. Thread: " + Thread.currentThread().getName());

        SecureElementCommandResult result;

        synchronized (applicationContext) {
            resetCardAndSelectApplet();
            byte[] getApiVersionCommand = new byte[]{(byte) 0x88, 0x09, 0x04, 0x00, 0x00};
            result = sendCommand(getApiVersionCommand, 20);
        }
        return result;
    }

    public SecureElementCommandResult getAuditVersion() throws Exception {
        XLog.i("Getting audit version. Thread: " + Thread.currentThread().getName());

        SecureElementCommandResult result;

        synchronized (applicationContext) {
            resetCardAndSelectApplet();
            byte[] getAuditVersionCommand = new byte[]{(byte) 0x88, 0x0A, 0x00, 0x00, 0x00};
            result = sendCommand(getAuditVersionCommand, 20);
        }
        return result;
    }

    /**
     * Needs a PIN held in PinContainer, because resetCardAndVerifyPin throws
     * PinNotVerifiedException when none is stored. The command is 88 13 04 00, then a one-byte
     * data length, the data from getSignInvoiceCommandData and a closing zero byte. The reply is
     * read into an 850-byte buffer.
     */
    public SecureElementCommandResult signInvoice(InvoiceRequest invoiceRequest, final ArrayList<TaxItem> taxItems, String tin, Date signingTime) throws Exception {
        XLog.i("Signing invoice. Thread: " + Thread.currentThread().getName());

        synchronized (applicationContext) {
            resetCardAndVerifyPin();

            XLog.d("Signing invoice data: ", invoiceRequest);
            XLog.d("Tax items are: ", taxItems);
            XLog.d("Tin is " + tin);
            XLog.d("Signing time", signingTime);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                byte[] commandData = getSignInvoiceCommandData(invoiceRequest, taxItems, tin, signingTime);

                XLog.d("Sign invoice command data is: " + ByteUtils.byteArrayToHexString(commandData));

                byte[] commandStart = new byte[]{(byte) 0x88, 0x13, 4, 0x00};
                outputStream.write(commandStart);

                byte[] commandDataLength = ByteUtils.intToByteArrayAndTrim(commandData.length, 1);
                outputStream.write(commandDataLength);

                outputStream.write(commandData);

                byte[] extraByte = new byte[]{0};
                outputStream.write(extraByte);

            } catch (IOException | ParseException e) {
                XLog.e("Error while generating sign invoice command for request request_id", e);

                // This constructor skips parsing, so the null buffer is never read; callers see
                // isSuccess() false and getData() null.
                return new SecureElementCommandResult(null, SecureElementCommandResult.COMMAND_RESULT_FAIL, "Sign invoice command couldn't be generated");
            }

            byte[] command = outputStream.toByteArray();

            return sendCommand(command, 850);
        }
    }

    /**
     * Lays out, in a fixed order, the signing timestamp, taxpayer number, buyer id, invoice type,
     * transaction type, scaled total and category count. One category id with its scaled tax
     * amount follows for each category. Both identifiers go through
     * stringToByteArrayReversedWithPadding with width 20, and a null buyer id is sent as 20 zero
     * bytes.
     */
    private byte[] getSignInvoiceCommandData(InvoiceRequest invoiceRequest, final ArrayList<TaxItem> taxItems, String taxIdNumber, Date signingTime) throws IOException, ParseException {

        // Milliseconds since the epoch, taken from the caller's signingTime rather than the clock.
        byte[] timestamp = ByteUtils.longToByteArray(signingTime.getTime());

        byte[] tin = ByteUtils.stringToByteArrayReversedWithPadding(taxIdNumber, 20);

        byte[] buyerId = new byte[20];
        String buyerIdString = invoiceRequest.buyerId;
        if (buyerIdString != null) {
            buyerId = ByteUtils.stringToByteArrayReversedWithPadding(buyerIdString, 20);
        }

        // Types are encoded as their position in InvoiceRequest.invoiceTypes and
        // invoiceTransactionTypes; a value missing from the array gives -1 from ArrayUtils.indexOf
        // before the trim to one byte.
        byte[] invoiceType = ByteUtils.intToByteArrayAndTrim(ArrayUtils.indexOf(InvoiceRequest.invoiceTypes, invoiceRequest.invoiceType), 1);
        byte[] transactionType = ByteUtils.intToByteArrayAndTrim(ArrayUtils.indexOf(InvoiceRequest.invoiceTransactionTypes, invoiceRequest.transactionType), 1);

        // Amounts are scaled by 10000 and rounded to the nearest unit, so 1.13, held as
        // 11299.999999999998 after scaling, becomes 11300.
        Double longAmount = 10000d * invoiceRequest.getTotalAmount();

        // Math.round yields a long, which goes through the same 7-byte trim used for each category
        // amount below.
        byte[] amount = ByteUtils.trim(ByteUtils.longToByteArray(Math.round(longAmount)), 7);

        // Sums item tax amounts per category order id, so items of 1.5 and 2.0 in one category
        // become a single entry of 3.5, sent as 35000 after scaling.
        HashMap<Integer, Double> taxesByCategories = new HashMap<>();

        for (TaxItem taxItem : taxItems) {
            // Looks up the rate by the invoice's tax group id and the item label. If the lookup
            // returns null, the next line throws NullPointerException, and signInvoice throws
            // instead of returning a failure result.
            TaxRate taxRate = db.taxRateDao().getTaxRateByLabelGroupId(invoiceRequest.getTaxGroupId(), taxItem.label);

            int orderId = taxRate.tax_category_order_id;

            if (taxesByCategories.containsKey(orderId)) {
                Double categoryTaxAmount = taxesByCategories.get(orderId) + taxItem.amount;

                taxesByCategories.put(orderId, categoryTaxAmount);

            } else {
                taxesByCategories.put(orderId, taxItem.amount);
            }
        }

        // The count is the number of distinct categories, not the number of tax items.
        byte[] numOfTaxCategories = ByteUtils.intToByteArrayAndTrim(taxesByCategories.size(), 1);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        outputStream.write(timestamp);
        outputStream.write(tin);
        outputStream.write(buyerId);
        outputStream.write(invoiceType);
        outputStream.write(transactionType);
        outputStream.write(amount);
        outputStream.write(numOfTaxCategories);

        // HashMap has no defined iteration order, so the category entries follow whatever order
        // the map yields.
        for (Map.Entry<Integer, Double> entry : taxesByCategories.entrySet()) {
            outputStream.write(ByteUtils.intToByteArrayAndTrim(entry.getKey(), 1));
            Double value = entry.getValue() * 10000d;
            outputStream.write(ByteUtils.trim(ByteUtils.longToByteArray(Math.round(value)), 7));
        }

        return outputStream.toByteArray();
    }

    /**
     * Unlike the other commands it neither resets the card nor selects the applet, so it runs
     * against whatever state the previous exchange left.
     */
    public SecureElementCommandResult getData() throws Exception {

        XLog.i("Extracting data from the card. Thread: " + Thread.currentThread().getName());
        SecureElementCommandResult result;

        synchronized (applicationContext) {
            byte[] getCardDataCommand = new byte[]{(byte) 0x80, (byte) 0xCA, 0x00, 0x66, 0x00};
            result = sendCommand(getCardDataCommand, 200);
        }

        return result;
    }

    public SecureElementCommandResult getAmountStatus() throws Exception {

        XLog.i("Getting card amount status. Thread: " + Thread.currentThread().getName());

        SecureElementCommandResult result;

        synchronized (applicationContext) {
            resetCardAndSelectApplet();
            byte[] getAmountStatusCommand = new byte[]{(byte) 0x88, 0x14, 0x04, 0x00, 0x00};
            result = sendCommand(getAmountStatusCommand, 30);
        }

        return result;
    }

    public SecureElementCommandResult exportInternalData() throws Exception {

        XLog.i("Exporting card external data. Thread: " + Thread.currentThread().getName());

        SecureElementCommandResult result;

        synchronized (applicationContext) {
            resetCardAndSelectApplet();
            byte[] exportInternalDataCommand = new byte[]{(byte) 0x88, 0x12, 0x04, 0x00, 0x00, 0x00, 0x00};
            result = sendCommand(exportInternalDataCommand, 1000);
        }

        return result;
    }

    public SecureElementCommandResult getTaxCorePublicKey() throws Exception {

        XLog.i("Getting TaxCore public key from the card. Thread: " + Thread.currentThread().getName());

        SecureElementCommandResult result;

        synchronized (applicationContext) {
            resetCardAndSelectApplet();
            byte[] getTaxCorePublicKeyCommand = new byte[]{(byte) 0x88, 0x07, 0x04, 0x00, 0x00, 0x00, 0x00};
            result = sendCommand(getTaxCorePublicKeyCommand, 512);
        }

        return result;
    }

    public SecureElementCommandResult startAudit() throws Exception {
        XLog.i("Starting audit. Thread: " + Thread.currentThread().getName());

        SecureElementCommandResult result;

        synchronized (applicationContext) {
            resetCardAndSelectApplet();
            byte[] startAuditCommand = new byte[]{(byte) 0x88, 0x21, 0x04, 0x00, 0x00, 0x00, 0x00};
            result = sendCommand(startAuditCommand, 1000);
        }

        return result;
    }

    /**
     * Builds 88 20 04 00, a length field from ByteUtils.intToByteArray with width 3, then the
     * data, into a buffer of exactly 4 + 3 + length bytes; for 300 bytes of data that is 307
     * bytes. Unlike signInvoice, no trailing byte is appended, and the reply goes into a 10-byte
     * buffer.
     */
    public SecureElementCommandResult endAudit(final byte[] data) throws Exception {
        XLog.i("Ending audit. Thread: " + Thread.currentThread().getName());

        SecureElementCommandResult result;

        synchronized (applicationContext) {
            resetCardAndSelectApplet();

            Integer dataLength = data.length;

            ByteBuffer command = ByteBuffer.allocate(4 + 3 + dataLength);

            byte[] commandStartBytes = new byte[]{(byte) 0x88, 0x20, 0x04, 0x00};

            command.put(commandStartBytes);
            command.put(ByteUtils.intToByteArray(dataLength, 3));
            command.put(data);

            byte[] endAuditCommandBytes = command.array();
            XLog.d("APDU command to end audit is: " + ByteUtils.byteArrayToHexString(endAuditCommandBytes));

            result = sendCommand(endAuditCommandBytes, 10);
        }

        return result;
    }

    /**
     * A PIN shorter than four digits leaves trailing zero bytes. A non-digit character makes
     * Integer.parseInt throw NumberFormatException, and more than four characters throw
     * ArrayIndexOutOfBoundsException.
     */
    private byte[] convertPinToByteArray(String pin) {

        char[] chars = pin.toCharArray();

        byte result[] = new byte[]{0, 0, 0, 0};

        for (int i = 0; i < chars.length; i++) {
            result[i] = (byte) Integer.parseInt(String.valueOf(chars[i]));
        }

        return result;
    }

    /**
     * The SDK return code of the reset is discarded; a card problem surfaces only through the
     * status bytes of the next exchange.
     */
    public void resetCard() {
        iccCard.icCardReset(slotNum);
    }

    /**
     * Called first by most operations so each command follows a fresh reset and applet selection;
     * the select reply passes through sendCommand, so its exceptions propagate.
     */
    public SecureElementCommandResult resetCardAndSelectApplet() throws Exception {
        resetCard();
        return selectApplet();
    }

    /**
     * Reads the PIN from PinContainer after a reset and select. With no PIN stored it throws
     * PinNotVerifiedException without sending a PIN command; otherwise verifyPin resets and
     * selects once more before sending it.
     */
    public SecureElementCommandResult resetCardAndVerifyPin() throws Exception {
        resetCardAndSelectApplet();

        String pin = PinContainer.getPinContainer().getPin();
        if (pin == null) {
            throw new PinNotVerifiedException();
        }

        return verifyPin(pin);
    }
}
