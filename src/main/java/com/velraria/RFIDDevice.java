/*
 * Wraps the UHF reader behind static methods that run slow work on AsyncTask background threads
 * and report back through callbacks. open must run first: it stores the Resources used for error
 * messages and starts OpenTask, which initializes the reader and applies default power and timing.
 * read runs ReadTask for up to attemptsCount inventory rounds. Parameters are checked against the
 * ranges in Params before they reach the reader or the static attempt count. close clears the
 * Resources and frees the reader.
 */
package com.velraria;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.velraria.adapter.RFIDWithUHFUART;
import com.velraria.adapter.UHFTAGInfo;
import com.obvira.rfid.BuildConfig;
import com.obvira.rfid.R;

import java.util.ArrayList;

public final class RFIDDevice {

    private static RFIDWithUHFUART device;
    private static int attemptsCount = Params.AttemptsCount.getDefault();
    private static Resources resources;

    private RFIDDevice()
    {}

    /**
     * Synchronized because it is reached from background tasks as well as the caller's thread; it
     * relies on open having set resources.
     */
    private static synchronized String getRes(int resId, Object... args)
    {
        return resources.getString(resId, args);
    }

    public static void open(Context context, Consumer<InitResult> readyCallback)
    {
        resources = context.getResources();

        // Failures from getInstance reach the callback synchronously, while failures during
        // initialization arrive later from OpenTask.
        try {
            device = RFIDWithUHFUART.getInstance();
            new OpenTask(readyCallback).execute(device);
        }
        catch (Exception e) {
            readyCallback.accept(new InitResult(e));
        }

    }

    @SuppressWarnings("UnusedReturnValue")
    public static Runnable read(Consumer<ReadResult> readyCallback)
    {
        // The returned Runnable cancels the read and interrupts the worker thread; the callback
        // still fires for a cancelled read.
        return new ReadTask(readyCallback).execute(device, attemptsCount);
    }

    public static void close()
    {
        resources = null;
        if( device != null)
            device.free();
    }

    private static void internalSetParam(Params param, int value) throws Exception
    {
        switch( param )
        {
            case Power :
                param.checkRange(value);
                device.setPower(value);
                break;
            case PwmWorkTime:
                param.checkRange(value);
                // Only the work time changes; the current wait time is read back so it is kept.
                device.setPwm(value,device.getPwm()[1]);
                break;
            case PwmWaitTime:
                param.checkRange(value);
                device.setPwm(device.getPwm()[0], value);
                break;
            case AttemptsCount :
                param.checkRange(value);
                attemptsCount = value;
                break;
        }
    }

    public static void setParam(Params param, int value) throws Exception
    {
        internalSetParam(param, value);
    }

    @SuppressWarnings({"unchecked","rawtypes"})
    public static void setParamsAsync(Pair<Params, Integer>[] params, Consumer<Pair<Params, Throwable>[]> onEnd)
    {
        new RFIDDeviceParamsSetter(onEnd).execute(params);
    }

    /**
     * Index 0 of getPwm holds the work time and index 1 the wait time, matching the order setPwm
     * takes.
     */
    public static int getParam(Params param)
    {
        switch( param )
        {
            case Power :
                return device.getPower();
            case PwmWaitTime:
                return device.getPwm()[1];
            case PwmWorkTime:
                return device.getPwm()[0];
            case AttemptsCount :
                return attemptsCount;
            default:
                throw new IllegalArgumentException();
        }
    }

    public static class Result {
        public final boolean success;

        protected Result(Boolean success)
        {
            this.success = success;
        }
    }

    public static final class InitResult extends Result {

        /**
         * Null on success; holds the failure when success is false.
         */
        public final Throwable exception;

        private InitResult(Boolean success, Throwable exception)
        {
            super(success);
            this.exception = exception;
        }

        public InitResult()
        {
            this(true, null);
        }

        public InitResult(Throwable exception)
        {
            this(false, exception);
        }
    }

    public static final class ReadResult extends Result {

        /**
         * True when the task was cancelled, including an interrupt during a retry wait. A tag
         * found just as the task is cancelled gives success and isCanceled both true.
         */
        public final boolean isCanceled;
        public final String tid;

        public ReadResult(Boolean success, Boolean isCanceled, String tid)
        {
            super(success);
            this.isCanceled = isCanceled;
            this.tid = tid;
        }
    }

    private static final class OpenTask extends AsyncTask< RFIDWithUHFUART, Void, InitResult >
    {
        private final Consumer< InitResult > onInit;

        @SuppressWarnings("SameParameterValue")
        public OpenTask(Consumer<InitResult> onInit)
        {
            this.onInit = onInit;
        }

        @Override
        protected InitResult doInBackground(RFIDWithUHFUART... dev)
        {
            try {
                RFIDWithUHFUART device = dev[0];
                // Defaults are applied after init_R2000, so they replace the TX power that
                // init_R2000 set from the top of the reader's power range.
                if (!device.init_R2000()) throw new RuntimeException( getRes(R.string.rfid_init_error) );
                device.setPower(Params.Power.getDefault());
                device.setPwm(Params.PwmWorkTime.getDefault(), Params.PwmWaitTime.getDefault());
                return new InitResult();
            } catch (Throwable e) {
                return new InitResult(e);
            }
        }

        @Override
        protected void onPostExecute(InitResult result) {
            onInit.accept(result);
        }
    }

    /**
     * Each constant carries its default, minimum and maximum, in that order; for example Power(22,
     * 15, 26) accepts 15 through 26 inclusive.
     */
    public enum Params
    {
        Power(22, 15, 26),
        PwmWorkTime(160, 100, 250),
        PwmWaitTime(60, 25, 125),
        AttemptsCount(3, 1, 10);

        private final int def;
        private final int min;
        private final int max;

        public int getDefault() {
            return def;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        Params(int def, int min, int max)
        {
            this.def = def;
            this.min = min;
            this.max = max;
        }

        private void checkRange(int value)
        {
            // Setting Power to 30 throws here, before the reader is touched, with a resource
            // message built from 30, the name Power, 15 and 26.
            if(value < min || value > max)
                throw new IllegalArgumentException(getRes(R.string.rfid_param_range_error, value, name(), min, max));
        }

    }

    public static final class RFIDDeviceParamsSetter extends
            AsyncTask< Pair< RFIDDevice.Params, Integer >[], Void, Pair< RFIDDevice.Params, Throwable >[] >
    {

        private final Consumer< Pair< RFIDDevice.Params, Throwable >[] > onEnd;

        public RFIDDeviceParamsSetter(Consumer< Pair< RFIDDevice.Params, Throwable >[] > onEnd)
        {
            this.onEnd = onEnd;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Pair<Params, Throwable>[] doInBackground(Pair<Params, Integer>[]... params)
        {
            // Each pair is applied in array order, and a failure does not stop the rest. Only the
            // failed params come back, so an empty array means all succeeded.
            ArrayList< Pair< Params, Throwable > > errors = new ArrayList<>(params[0].length);
            for ( Pair< Params, Integer > param : params[0])
                try {
                    internalSetParam(param.first, param.second);
                }
                catch (Throwable ex)
                {
                    errors.add(new Pair<>(param.first, ex));
                }

            // Passing a zero-length array lets toArray allocate a Pair array of the right size.
            return errors.toArray(new Pair[0]);
        }

        @Override
        protected void onPostExecute( Pair< RFIDDevice.Params, Throwable > [] result)
        {
            onEnd.accept(result);
        }
    }

    private static final class ReadTask extends AsyncTask< Object, Void, ReadResult >
    {
        private final Consumer< ReadResult > onRead;

        public ReadTask(Consumer< ReadResult > onRead)
        {
            this.onRead = onRead;
        }

        @Override
        protected ReadResult doInBackground(Object... params)
        {
            RFIDWithUHFUART device = (RFIDWithUHFUART) params[0];
            int attemptsNum = (int) params[1];

            try {
                // With attemptsNum 3, the post-decrement test passes for 3, 2 and 1, giving three
                // inventory rounds. A null from the reader means no tag, so the loop tries again.
                while( !isCancelled() && attemptsNum-- > 0 )
                {
                    UHFTAGInfo result = device.inventorySingleTag();
                    if(result == null)
                        continue;
                    else
                    {
                        String tid = result.getEPC();
                        if (BuildConfig.DEBUG) Log.i("EPC", tid);
                        return new ReadResult( true, isCancelled(), tid);
                    }
                }
            }
            catch (InterruptedException e) {

                // An interrupt from cancel(true) during the reader's retry sleep ends the read as
                // a cancelled failure.
                return new ReadResult(false, true, null);
            }

            return new ReadResult(false, isCancelled(), null);
        }

        /**
         * AsyncTask calls onCancelled instead of onPostExecute after cancellation, so forwarding
         * here keeps the callback running for cancelled reads too.
         */
        @Override
        protected void onCancelled(ReadResult result) {
            onRead.accept(result);
        }

        @Override
        protected void onPostExecute(ReadResult result) {
            onRead.accept(result);
        }

        public Runnable execute(RFIDWithUHFUART device, int attempts)
        {
            //noinspection unchecked,SuspiciousMethodCalls
            super.execute(device, attempts);
            return () -> cancel(true);
        }
    }
}
