/*
 * Translates error codes into SDK error codes 1 to 12, and those codes into English messages. Meet
 * session errors and plain integer codes each have their own mapping onto the same SDK codes. Any
 * unmapped input becomes 0, which convertToSDKErrorMessage reports as Unknown error.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.meetsdk.SessionError;

public class ErrorCodeUtils {

    /**
     * Expects an SDK code from the converters below; 0 and anything outside 1 to 12 yield Unknown
     * error.
     */
    public static String convertToSDKErrorMessage(int errorCode) {
        switch (errorCode) {
            case 1:
                return "No account is linked yet";
            case 2:
                return "No network connection";
            case 3:
                return "No permission for the request";
            case 4:
                return "Exceed limit of the user’s plan";
            case 5:
                return "Request timeout";
            case 6:
                return "Invalid account info";
            case 7:
                return "Some object related with the request is invalid";
            case 8:
                return "The precondition of the request is not satisfied";
            case 9:
                return "The request is not valid which typically means parameter error";
            case 10:
                return "The request is not supported by the device or declined by the user";
            case 11:
                return "Meeting already ended";
            case 12:
                return "Incorrect meet password";
            default:
                return "Unknown error";
        }
    }

    public static int convertToSDKErrorCode(SessionError error) {
        // Throws if error is null, since getErrorCode is called on it first.
        int errorCode = error.getErrorCode();
        // Maps meet session error codes to the SDK error codes used above
        switch (errorCode) {
            // Session code 515, for example, maps to 8, whose message says the precondition of the
            // request is not satisfied.
            case 2:
                return 9;
            case 3:
            case 4:
                return 2;
            case 258:
            case 514:
            case 515:
                return 8;
            case 260:
            case 771:
            case 775:
                return 7;
            case 516:
            case 770:
                return 3;
            case 1027:
            case 1283:
                return 10;

        }
        // Reached for every unlisted session code, returning 0 for an unknown error.
        return 0;
    }

    public static int convertToSDKErrorCode(int errorCode) {
        // Several inputs can share one result: 406 and 60010 both give 7, 408 gives 5 (Request
        // timeout), 60030 gives 12 (Incorrect meet password), and any other value gives 0.
        switch (errorCode) {
            case 100:
            case 110:
            case 120:
            case 130:
            case 150:
            case 160:
            case 170:
            case 413:
                return 4;
            case 400:
                return 9;
            case 401:
            case 2020:
            case 2081:
            case 2082:
            case 2083:
            case 2085:
                return 6;
            case 403:
                return 3;
            case 404:
            case 406:
            case 409:
            case 60010:
                return 7;
            case 408:
                return 5;
            case 412:
                return 8;
            case 3000:
                return 2;
            case 10201:
                return 1;
            case 60020:
                return 11;
            case 60030:
                return 12;
            default:
                return 0;
        }
    }
}
