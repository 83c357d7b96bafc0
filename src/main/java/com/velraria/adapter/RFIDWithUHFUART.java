/*
 * Adapts the NortaRel reader to the small command set RFIDDevice uses, keeping one shared
 * instance. init_R2000 runs a configuration sequence through processCommand, which retries
 * timed-out commands. The stored work and wait times shape each single-tag inventory: the work
 * time is passed to the inventory command, and the wait time is slept after a timeout.
 */
package com.velraria.adapter;

import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import com.nortarel.DefaultParams;
import com.nortarel.ICommand;
import com.nortarel.InventoryResult;
import com.nortarel.ModemParams;
import com.nortarel.QueryParams;
import com.nortarel.RFRegion;
import com.nortarel.ReaderMode;
import com.nortarel.SwitchState;
import com.nortarel.TXPower;
import com.nortarel.NortaRel;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Call setNortaRel before any command. Every reader call goes through that static field.
 */
public final class RFIDWithUHFUART
{
    /**
     * Lazily creates the single instance; get is synchronized so concurrent first calls cannot
     * build two.
     */
    private final static Supplier<RFIDWithUHFUART> lazy = new Supplier<RFIDWithUHFUART>() {

        private RFIDWithUHFUART instance;

        @Override
        public synchronized RFIDWithUHFUART get()
        {
            if (instance == null)
                instance = new RFIDWithUHFUART();
            return instance;
        }
    };

    private static NortaRel device;

    public static void setNortaRel(NortaRel d)
    {
        device = d;
    }

    public static RFIDWithUHFUART getInstance()
    {
        return lazy.get();
    }

    public UHFTAGInfo inventorySingleTag() throws InterruptedException
    {
        try
        {
            // Any non-timeout failure is swallowed and returned as null, the same as finding no
            // tag. After a timeout, the next attempt starts only once the wait time has been slept
            // in milliseconds.
            InventoryResult result = device.singleInventory().execute(pwm[0]);
            if (result != null) return () -> result.epc;
        }
        catch (TimeoutException ex)
        {
            Thread.sleep(pwm[1]);
        }
        catch (Exception ignored) {}
        return null;
    }

    public void free()
    {
    }

    private <T> void processCommand(ICommand<T> cmd, Consumer<T> cb) throws Exception
    {
        // Retries a command every 10 ms, with no limit, for as long as it times out; any other
        // exception propagates to the caller.
        while(true)
        {
            try
            {
                T result = cmd.execute();
                if(cb != null)
                    cb.accept(result);
                break;
            }
            catch (TimeoutException ex)
            {
                Thread.sleep(10);
            }
        }
    }

    public boolean init_R2000()
    {
        try
        {
            // The reader's defaults are fetched first because the modem, query and power steps
            // below edit objects taken from them.
            AtomicReference<DefaultParams> ref = new AtomicReference<>(null);
            processCommand(device.getDefaultParams(), ref::set);
            processCommand(device.setRegion(RFRegion.Europe), null);
            processCommand(device.setReaderMode(ReaderMode.Dense), null);
            processCommand(device.insertFHSSChannel(new int[]{}), null);
            processCommand(device.setFHSSChannelState(SwitchState.ON), null);
            ModemParams modemParams = ref.get().modemParams;
            modemParams.threshold = 944;
            processCommand(device.setModemParams(modemParams), null);
            QueryParams queryParams = ref.get().queryParams;
            queryParams.setQ(6);
            processCommand(device.setQueryParams(queryParams), null);
            TXPower[] powers = ref.get().txPowerRange;
            // Picks the last entry of the reported power range.
            processCommand(device.setTXPower(TXPower.valueOf(powers[powers.length - 1].value)), null);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public void setPower(int p) throws Exception
    {
        // Takes whole units and scales them by 100, so 22 sends 2200, and getPower divides back.
        // Unlike processCommand, this call does not retry a timeout.
        device.setTXPower(TXPower.valueOf(p*100)).execute();
    }

    private final int[] pwm = new int[2];

    public RFIDWithUHFUART()
    {}

    public void setPwm(int workTime, int waitTime)
    {
        pwm[0] = workTime;
        pwm[1] = waitTime;
    }

    public int[] getPwm()
    {
        return pwm;
    }

    public int getPower()
    {
        try
        {
            return device.getTXPower().execute().value/100;
        }
        catch (Exception ex)
        {
            return -1;
        }
    }
}
