/*
 * Base fragment whose onCreate requires the hosting activity to implement BackHandlerInterface and
 * keeps that activity in backHandlerInterface, so subclasses can register with it and answer back
 * presses.
 */
package com.valneza.enjaycrm.singleton;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BackHandledFragment extends Fragment {

    protected BackHandlerInterface backHandlerInterface;

    public abstract boolean onBackPressed();

    /**
     * Defaults to false, meaning the press is not handled, for subclasses that do not override it.
     */
    public boolean onBackPressed1() {
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof BackHandlerInterface)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            backHandlerInterface = (BackHandlerInterface) getActivity();
        }
    }


    public interface BackHandlerInterface {
        public void setSelectedFragment(BackHandledFragment backHandledFragment);
    }

}
