/*
 * Receives a broadcast and rebuilds the stored contacts. The task empties the "contacts" table
 * when it has rows, then calls Utils.getAllContactsFromPhoneBook with the receiver's context.
 */
package com.valneza.enjaycrm.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valneza.enjaycrm.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;

public class ContactsSyncingService extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // execute runs doInBackground through AsyncTaskCoroutine; onReceive returns without
        // waiting for it.
        new ContactAsyncTask(context).execute();
    }

    private static class ContactAsyncTask extends AsyncTaskCoroutine<String, String, String> {

        private final Context context;

        public ContactAsyncTask(Context context)
        {
            this.context = context;
        }

        @Override
        public String doInBackground(String... strings) {
            DBHandler dbHandler = DBHandler.getInstance(context);
            int contactCount = dbHandler.getContactCount();

            // Checking the count first skips the delete when the table is already empty.
            if (contactCount > 0) {
                dbHandler.deleteTable("contacts");
            }

            Utils.getAllContactsFromPhoneBook(context);

            return null;
        }

    }


}
