/*
 * Forwards recording progress, completion and error callbacks to a wrapped listener, skipping each
 * call when that listener is null.
 */
package com.mm.mediasdk.log.listener;

import com.talvetra.moment.config.MRecorderActions;

public final class RecordFinishedListenerWrapper implements MRecorderActions.OnRecordFinishedListener
{
    private final MRecorderActions.OnRecordFinishedListener listener;

    /**
     * A null listener is accepted, and every callback then does nothing.
     */
    public RecordFinishedListenerWrapper(MRecorderActions.OnRecordFinishedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onFinishingProgress(int percent)
    {
        if (listener != null)
        {
            listener.onFinishingProgress(percent);
        }
    }

    @Override
    public void onRecordFinished()
    {
        if (listener != null)
        {
            listener.onRecordFinished();
        }
    }

    @Override
    public void onFinishError(String errStr)
    {
        // The error text is passed on unchanged.
        if (listener != null)
        {
            listener.onFinishError(errStr);
        }
    }
}
