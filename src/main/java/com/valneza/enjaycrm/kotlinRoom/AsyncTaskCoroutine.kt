package com.valneza.enjaycrm.kotlinRoom

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * I -> input params
 * O -> output params (Result)
 * P -> Progress result
 */
abstract class AsyncTaskCoroutine<I, O, P> {

    /**
     * Set on the IO thread; read it only from onPostExecute or later.
     */
    var result: O? = null

    // Runs in Main Thread
    open fun onPreExecute() {
    }

    // Runs in Background Thread
    abstract fun doInBackground(vararg params: I): O

    // Runs in Main Thread
    open fun onPostExecute(result: O?) {}

    // Runs in Main Thread
    open fun onProgressUpdate(vararg values: P) {}

    fun <T> execute(vararg input: I) {
        GlobalScope.launch(Dispatchers.Main) {
            onPreExecute()
            callAsync(input)
        }
    }

    /**
     * Awaiting keeps onPostExecute after doInBackground; if doInBackground throws, await rethrows
     * and onPostExecute never runs.
     */
    private suspend fun callAsync(input: Array<out I>) {
        GlobalScope.async(Dispatchers.IO) {
            result = doInBackground(*input)
        }.await()
        GlobalScope.launch(Dispatchers.Main) {
            onPostExecute(result)
        }
    }

    // Delivers progress on the Main Thread
    fun publishProgress(vararg progress: P) {
        // Queued onto the main thread, so the background work keeps running before this arrives.
        GlobalScope.launch(Dispatchers.Main) {
            onProgressUpdate(*progress)
        }
    }
}
