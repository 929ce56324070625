package com.brirebex.musicclient.core;

/**
 * The app's background task type; android.os.AsyncTask does the work.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
