/*
 * Holds the "Data" object of an RFIDResult. Gson fills it from capitalised JSON keys, and
 * MainActivity copies its fields into the user data view when the lookup succeeds.
 */
package com.http.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {
    @SerializedName("Id")
    @Expose
    public String id;

    @SerializedName("Tid")
    @Expose
    public String tid;

    @SerializedName("Name")
    @Expose
    public String name;

    @SerializedName("Badge")
    @Expose
    public String badge;

    @SerializedName("Company")
    @Expose
    public String company;

    @SerializedName("Locker")
    @Expose
    public String locker;

    @SerializedName("ItemName")
    @Expose
    public String itemName;
}
