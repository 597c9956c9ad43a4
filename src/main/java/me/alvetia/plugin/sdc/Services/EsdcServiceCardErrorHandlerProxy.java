/*
 * Wraps an EsdcService so each POS call returns a PosApiResponse instead of throwing. Every public
 * method packs its matching service call into a POSResponseCallback and hands it to invoke. invoke
 * runs the call and maps PIN, card and fiscalization exceptions to status codes, and any other
 * exception becomes an undefined warning.
 */
package me.alvetia.plugin.sdc.Services;

import me.alvetia.plugin.sdc.Exceptions.CardLockedException;
import me.alvetia.plugin.sdc.Exceptions.InvoiceFiscalizationDisabledException;
import me.alvetia.plugin.sdc.Exceptions.PinNotVerifiedException;
import me.alvetia.plugin.sdc.Exceptions.SmartCardNotFoundException;
import me.alvetia.plugin.sdc.PinContainer;
import me.alvetia.plugin.sdc.PosApiResponse;
import me.alvetia.plugin.sdc.PosApiStatusCode;

public class EsdcServiceCardErrorHandlerProxy implements SecureElementResultToPosMediator {

    /**
     * Shared EsdcService that every call is forwarded to.
     */
    private EsdcService service;

    /**
     * Lets each operation be passed to invoke as a deferred call whose exceptions invoke can
     * catch.
     */
    private interface POSResponseCallback {
        PosApiResponse getResponse() throws PinNotVerifiedException, SmartCardNotFoundException, CardLockedException, Exception;
    }

    public EsdcServiceCardErrorHandlerProxy(EsdcService esdcService) {
        service = esdcService;
    }

    @Override
    public PosApiResponse getEnvironmentParameters() {
        return invoke(new POSResponseCallback() {
            @Override
            public PosApiResponse getResponse() throws Exception {
                return service.getEnvironmentParameters();
            }
        });
    }

    @Override
    public PosApiResponse getStatus() {
        return invoke(new POSResponseCallback() {
            @Override
            public PosApiResponse getResponse() {
                return service.getStatus();
            }
        });
    }

    @Override
    public PosApiResponse attention() {
        return invoke(new POSResponseCallback() {
            @Override
            public PosApiResponse getResponse() {
                return service.attention();
            }
        });
    }

    @Override
    public PosApiResponse verifyPin(final String pin) {
        return invoke(new POSResponseCallback() {
            @Override
            public PosApiResponse getResponse() throws Exception {
                return service.verifyPin(pin);
            }
        });
    }

    @Override
    public PosApiResponse getInvoice(final String requestId) {
        return invoke(new POSResponseCallback() {
            @Override
            public PosApiResponse getResponse() throws Exception {
                return service.getInvoice(requestId);
            }
        });
    }

    @Override
    public PosApiResponse createInvoice(final String invoiceRequestJson, final String invoiceRequestId) {
        return invoke(new POSResponseCallback() {
            @Override
            public PosApiResponse getResponse() throws Exception {
                return service.createInvoice(invoiceRequestJson, invoiceRequestId);
            }
        });
    }

    /**
     * Catch order matters: the specific exceptions must come before Exception, or every failure
     * would become an undefined warning. A missing card also clears the stored PIN, so the PIN has
     * to be verified again once a card is back.
     */
    private PosApiResponse invoke(POSResponseCallback callback) {
        try {
            return callback.getResponse();
        } catch (PinNotVerifiedException e) {
            return new PosApiResponse(PosApiStatusCode.RESPONSE_PIN_CODE_REQUIRED);
        } catch (SmartCardNotFoundException e) {
            PinContainer.getPinContainer().resetPin();
            return new PosApiResponse(PosApiStatusCode.RESPONSE_SMART_CARD_NOT_PRESENT);
        } catch (CardLockedException e) {
            return new PosApiResponse(PosApiStatusCode.RESPONSE_SMART_CARD_LOCKED);
        } catch (InvoiceFiscalizationDisabledException e) {
            // Fiscalization being disabled is reported as the secure element being locked.
            return new PosApiResponse(PosApiStatusCode.RESPONSE_SE_LOCKED);
        } catch (Exception e) {
            return new PosApiResponse(PosApiStatusCode.RESPONSE_UNDEFINED_WARNING);
        }
    }
}
