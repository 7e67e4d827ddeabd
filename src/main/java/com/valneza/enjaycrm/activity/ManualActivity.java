package com.valneza.enjaycrm.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valneza.enjaycrm.fragment.ModuleListFragment;

/**
 * Shows one module's records on their own screen: a ModuleListFragment for the extra module_name
 * in a frame of its own. The list asks it to RefreshList after the list columns are reset.
 */
public class ManualActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.frame);
        setContentView(frame);
        if (savedInstanceState == null)
            RefreshList();
    }

    /** Puts a fresh list of the module in the frame, so it reloads its layout and its records. */
    public void RefreshList() {
        ModuleListFragment fragment = new ModuleListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("module_name", getIntent().getStringExtra("module_name"));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();
    }
}
