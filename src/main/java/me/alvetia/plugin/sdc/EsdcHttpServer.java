/*
 * Runs an embedded HTTP server on port 8080 that maps six v3 API paths to handler classes. Each
 * handler checks the HTTP verb and reads its input from the path, headers or raw body. All but the
 * attention handler then call the card-error-wrapped service and turn its PosApiResponse into a
 * reply with an open CORS header. The router builds handlers from bare classes, so they reach the
 * service through static fields that the constructor fills before start.
 */
package me.alvetia.plugin.sdc;

import android.content.Context;

import com.elvishew.xlog.XLog;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.router.RouterNanoHTTPD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.alvetia.plugin.sdc.Services.EsdcServiceCardErrorHandlerProxy;

public class EsdcHttpServer extends RouterNanoHTTPD {

    /**
     * Both fields below are static so handler objects, created by the router from classes, can
     * read them; building another server overwrites them for every handler.
     */
    public static Context context;
    public static EsdcServiceCardErrorHandlerProxy esdcService;
    public static final String notFoundMessage = "Not Found";

    public EsdcHttpServer(Context context, Esdc esdcService) throws IOException {
        super(8080);

        addMappings();

        this.esdcService = esdcService.getServiceWithCardErrorHandler();

        this.context = context;
        // Starts listening only after routes and shared fields are set, so no request sees a null
        // esdcService; true runs the listener as a daemon thread with NanoHTTPD's default read
        // timeout.
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public void addMappings() {
        addRoute("/api/v3/environment-parameters", GetEnvironmentParametersHandler.class);
        addRoute("/api/v3/attention", GetAttentionHandler.class);
        addRoute("/api/v3/status", GetStatusHandler.class);
        addRoute("/api/v3/pin", VerifyPinHandler.class);
        addRoute("/api/v3/invoices", CreateInvoiceHandler.class);
        // The :requestId segment is captured into urlParams under requestId, so
        // /api/v3/invoices/abc reaches GetLastInvoiceHandler with abc, while bare /api/v3/invoices
        // goes to CreateInvoiceHandler.
        addRoute("/api/v3/invoices/:requestId", GetLastInvoiceHandler.class);


    }

    /**
     * The body is the data string, or the first status code when the response holds no data; new
     * PosApiResponse("1999") gives a text/plain body of 1999. The HTTP status stays 200 either
     * way.
     */
    public static Response convertToHttpResponse(PosApiResponse posApiResponse) {
        String response = posApiResponse.getDataString();
        Response nanoHttpResponse = newFixedLengthResponse(Response.Status.OK, posApiResponse.getDataMimeType(), response != null ? response : posApiResponse.getStatus());
        nanoHttpResponse.addHeader("Access-Control-Allow-Origin", "*");
        return nanoHttpResponse;
    }

    private static Response convertToHttpResponse(String status) {
        return convertToHttpResponse(new PosApiResponse(status));
    }

    public static class GetEnvironmentParametersHandler extends GeneralHandler {
        @Override
        public Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            // The router's base handler forwards POST and other verbs to get, so the verb is
            // filtered here; only POST is rejected, and any other verb reaches the service call.
            Method method = session.getMethod();
            if(Method.POST.equals(method)){
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", notFoundMessage);
            }
            return convertToHttpResponse(esdcService.getEnvironmentParameters());
        }
    }

    public static class GetAttentionHandler extends GeneralHandler {
        @Override
        public Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            Method method = session.getMethod();
            if(Method.POST.equals(method)){
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", notFoundMessage);
            }
            // Replies with an empty JSON-typed body and never consults the service.
            Response nanoHttpResponse = newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", "");
            nanoHttpResponse.addHeader("Access-Control-Allow-Origin", "*");

            return nanoHttpResponse;
        }
    }

    public static class GetStatusHandler extends GeneralHandler {
        @Override
        public Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            Method method = session.getMethod();
            if(Method.POST.equals(method)){
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", notFoundMessage);
            }
            return convertToHttpResponse(esdcService.getStatus());
        }
    }


    public static class VerifyPinHandler extends GeneralHandler {
        @Override
        public Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            Method method = session.getMethod();
            // Only GET is rejected, so the body is read for POST and for any other verb.
            if(Method.GET.equals(method)) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", notFoundMessage);
            }
            HashMap<String, String> body = new HashMap<>();
            try {
                // NanoHTTPD places a raw POST payload in the map under postData; a failed body
                // read becomes status 1999 instead of an exception.
                session.parseBody(body);
            }catch (Exception e){
                return convertToHttpResponse(PosApiStatusCode.RESPONSE_UNDEFINED_WARNING);
            }
            String pin = body.get("postData");
            return convertToHttpResponse(esdcService.verifyPin(pin));
        }
    }

    public static class CreateInvoiceHandler extends GeneralHandler {
        @Override
        public Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            Method method = session.getMethod();
            if(Method.GET.equals(method)) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", notFoundMessage);
            }
            HashMap<String, String> body = new HashMap<>();
            HashMap<String, String> headers = new HashMap<>();
            String invoiceRequestId = null;

            try {
                session.parseBody(body);
            }catch (Exception e){
                return convertToHttpResponse(PosApiStatusCode.RESPONSE_UNDEFINED_WARNING);
            }


            // NanoHTTPD lowercases header names, so a RequestId header is found as requestid; if
            // the cast or lookup throws, only a debug line is logged and invoiceRequestId stays
            // null.
            try {
                headers = (HashMap<String, String>) session.getHeaders();
                invoiceRequestId = headers.get("requestid");
            }catch (Exception e){
                XLog.d("Error parsing request id from header");
            }

            String invoiceData = body.get("postData");
            return convertToHttpResponse(esdcService.createInvoice(invoiceData, invoiceRequestId));

        }
    }
    public static class GetLastInvoiceHandler extends GeneralHandler {
        @Override
        public Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            Method method = session.getMethod();
            if(Method.POST.equals(method)) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", notFoundMessage);
            }

            // Filled from the path segment declared as :requestId in addMappings.
            String requestId = urlParams.get("requestId");
            return convertToHttpResponse(esdcService.getInvoice(requestId));
        }
    }



}
