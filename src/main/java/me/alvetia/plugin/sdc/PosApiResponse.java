/*
 * Carries the result of a POS API call as an ordered list of status codes plus one payload, which
 * is JSON, plain text or nothing. The payload type fixes both the serialized body and its MIME
 * type. Setters return this so calls chain, and isSuccess and getStatusMessage interpret the codes
 * through PosApiStatusCode.
 */
package me.alvetia.plugin.sdc;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class PosApiResponse {

    private ArrayList<PosApiStatusCode> modelState;
    private String message;
    private PosApiResponseData data;
    private ArrayList<String> statusCodes;

    public PosApiResponse(String status){
        this.data = new NoResponseData();
        this.statusCodes = new ArrayList<>();
        statusCodes.add(status);
    }

    /**
     * Duplicates are dropped in first-seen order, so [1500, 0000, 1500] becomes [1500, 0000];
     * getStatus needs at least one code, so an empty list makes it throw.
     */
    public PosApiResponse(ArrayList<String> statusCodes){
        this.data = new NoResponseData();

        List<String> listDistinct =
                statusCodes.stream().distinct().collect(Collectors.toList());

        this.statusCodes = new ArrayList<>(listDistinct);
    }
    public static PosApiResponse allOk() {
        return new PosApiResponse(PosApiStatusCode.RESPONSE_ALL_OK);
    }
    public static PosApiResponse undefinedWarning(){
        return new PosApiResponse(PosApiStatusCode.RESPONSE_UNDEFINED_WARNING);
    }
    /**
     * Appends without removing duplicates; the first code, which getStatus reports, is unchanged.
     */
    public PosApiResponse addStatus(String status){
        this.statusCodes.add(status);
        return this;
    }
    /**
     * Discards every earlier code, warnings included, leaving only 0000.
     */
    public PosApiResponse setAllOkStatus(){
        this.statusCodes = new ArrayList<>();
        statusCodes.add(PosApiStatusCode.RESPONSE_ALL_OK);
        return this;
    }
    public PosApiResponse setData(JSONObject jsonData){
        this.data = new JsonPosResponseData(jsonData);
        return this;
    }
    public PosApiResponse setData(String plainTextData){
        this.data = new PlainTextResponseData(plainTextData);
        return this;
    }
    /**
     * The list is stored by reference, so later changes to it show up in the body.
     */
    public PosApiResponse setData(ArrayList<String> plainTextData){
        this.data = new PlainTextResponseData(plainTextData);
        return this;
    }
    public PosApiResponseData getData(){
        return this.data;
    }
    public String getDataString(){
        return this.data.stringify();
    }

    public String getStatus(){
        // get first status code
        return this.statusCodes.get(0);
    }
    public String getStatusMessage(){
        return PosApiStatusCode.getMessage(this.getStatus());
    }
    public String getDataMimeType() {
        return this.data.getMimeType();
    }
    /**
     * True only if every code is one of isError's five non-error codes: [0000, 0220] passes, while
     * [0000, 1500] fails.
     */
    public boolean isSuccess(){
        for(String status:this.statusCodes){
            if(PosApiStatusCode.isError(status))return false;
        }
        return true;
    }
    public ArrayList<PosApiStatusCode> getErrors(){return this.modelState;}



    private interface PosApiResponseData {
        public String stringify();
        public String getMimeType();
    }
    private class JsonPosResponseData implements PosApiResponseData {
        private JSONObject data;

        public JsonPosResponseData(JSONObject data) {
            this.data = data;
        }

        @Override
        public String stringify() {
            return this.data.toString();
        }

        @Override
        public String getMimeType() { return "application/json; charset=utf-8"; }
    }

    private class PlainTextResponseData implements PosApiResponseData {
        private ArrayList<String> data;

        public PlainTextResponseData(String data) {
            this.data = new ArrayList<>();
            this.data.add(data);
        }

        public PlainTextResponseData(ArrayList<String> data) {
            this.data = data;
        }

        @Override
        public String stringify() {
            // A single entry is returned bare; otherwise List.toString is used, so entries a and b
            // give "[a, b]" and an empty list gives "[]".
            if(this.data.size() == 1)return this.data.get(0);
            return this.data.toString();
        }

        @Override
        public String getMimeType() {
            return "text/plain";
        }
    }

    private class NoResponseData implements PosApiResponseData {

        @Override
        public String stringify() {
            // Null tells the server's convertToHttpResponse to send the status code as the body.
            return null;
        }

        @Override
        public String getMimeType() {
            return "text/plain";
        }
    }

}
