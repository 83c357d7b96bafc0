/*
 * Holds the lookup response that Gson parses: optional data, a packed status integer and a server
 * message. Bit 0 marks failure, bits 1 and 2 flag a bad TID or a bad key, and bits 3 to 7 hold an
 * error code. The methods decode the status with these masks.
 */
package com.http.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RFIDResult {

    private static final int SUCCESS = 0X0000;              //000000
    private static final int FAILURE = 0X0001;              //000001
    private static final int BAD_TID = 0X0002;              //000010
    private static final int BAD_KEY = 0X0004;              //000100

    private static final int ERR_KEY_REJECTED = 0X0001;             //00001
    private static final int ERR_TID_NOT_FOUND = 0X0002;            //00010
    private static final int ERR_TID_ASSIGN_FAILURE = 0X0003;       //00011
    private static final int ERR_TID_EXISTS = 0X0004;               //00100
    private static final int ERR_VALUE_RANGE = 0X001F;              //11111

    public enum StatusError {
        None(0),
        KeyRejected(1),
        TidNotFound(2),
        TidAssignFailure(3),
        TidExists(4);

        /**
         * Any code without a matching constant, for example 5, maps to None. In that case
         * hasErrors can be true while getStatusError returns None.
         */
        private static StatusError fromValue(int value) {
            for (StatusError item : StatusError.values()) {
                if (item.value == value) return item;
            }
            return None;
        }

        private final int value;

        StatusError(int value) {
            this.value = value;
        }
    }

    @SerializedName("Data")
    @Expose
    public Data data;

    @SerializedName("Status")
    @Expose
    public int status;

    @SerializedName("StatusMsg")
    @Expose
    public String statusMsg;

    /**
     * Only bit 0 decides success. A status of 2, with only the bad-TID bit set, still counts as
     * success.
     */
    public boolean isSuccess() {
        return (status & FAILURE) == SUCCESS;
    }

    public boolean isBadTid() {
        return (status & BAD_TID) == BAD_TID;
    }

    public boolean isBadKey() {
        return (status & BAD_KEY) == BAD_KEY;
    }

    /**
     * Shifts out the three flag bits and keeps five bits, values 0 to 31. For example, status 17
     * (binary 10001) gives 2, so there is an error.
     */
    public boolean hasErrors() {
        return ((status >> 3) & ERR_VALUE_RANGE) != 0;
    }

    public StatusError getStatusError() {
        // For status 17, this gives (17 >> 3) & 0x1F = 2, which is TidNotFound.
        return StatusError.fromValue((status >> 3) & ERR_VALUE_RANGE);
    }
}
