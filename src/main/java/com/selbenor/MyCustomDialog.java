/*
 * Base for dialog activities that report back through DialogLauncher. It tags its Intent with its
 * concrete class name and returns that same Intent as an OK result once onApply accepts.
 */
package com.selbenor;

import android.app.Activity;
import android.os.Bundle;

import com.base.BaseActivity;

public abstract class MyCustomDialog extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getIntent().setAction(getClass().getName());
    }

    protected abstract boolean onApply();

    protected final void apply()
    {
        if(onApply()) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    protected final void cancel()
    {
        finish();
    }
}
