/*
 * Exposes the EPC string of one tag found by an inventory.
 */
package com.velraria.adapter;

public interface UHFTAGInfo
{
    String getEPC();
}
