/*
 * Starts MyCustomDialog activities and sends their successful results to callbacks keyed by the
 * dialog's class name. register stores a callback. launch builds the Intent and lets the caller
 * fill it. The result handler then looks the callback up by the returned Intent's action, which
 * MyCustomDialog sets to its own class name.
 */
package com.selbenor;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.util.Consumer;

import java.util.HashMap;

public final class DialogLauncher
{
    private final HashMap<String, Consumer< Intent > > map;
    private final ComponentActivity activity;
    private final ActivityResultLauncher<Intent> launcher;

    /**
     * Registration happens in the constructor, and AndroidX requires registerForActivityResult
     * before the activity reaches STARTED, so create this object during activity setup. Any result
     * other than RESULT_OK is dropped.
     */
    private ActivityResultLauncher<Intent> initLauncher(ComponentActivity holder)
    {
        return holder.registerForActivityResult
                (
                        new ActivityResultContracts.StartActivityForResult(),
                        result ->
                        {
                            if(result.getResultCode() == Activity.RESULT_OK)
                            {
                                Intent data = result.getData();
                                map.get(data.getAction()).accept(data);
                            }
                        }
                );
    }

    public void launch(Class<? extends MyCustomDialog> cls, Consumer<Intent> init)
    {
        Intent intent = new Intent(activity, cls);
        if(init != null) init.accept(intent);
        launcher.launch(intent);
    }

    public void register( Class< ? extends MyCustomDialog > cls, Consumer< Intent > callback )
    {
        map.put( cls.getName(), callback );
    }

    public DialogLauncher(ComponentActivity activity)
    {
        this.activity = activity;
        map = new HashMap<>();
        launcher = initLauncher(this.activity);
    }

}
