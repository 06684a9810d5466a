/*
 * Forwards processing progress and finish callbacks to a wrapped listener, dropping them silently
 * when that listener is null.
 */
package com.mm.mediasdk.log.listener;

import com.talvetra.moment.config.MRecorderActions;

public final class ProgressListenerWrapper implements MRecorderActions.OnProcessProgressListener
{

    private final MRecorderActions.OnProcessProgressListener listener;

    /**
     * A null listener is accepted, and both callbacks then do nothing.
     */
    public ProgressListenerWrapper(MRecorderActions.OnProcessProgressListener listener)
    {
        this.listener = listener;
    }


    @Override
    public void onProcessProgress(float progress)
    {
        if (listener != null)
        {
            listener.onProcessProgress(progress);
        }
    }

    @Override
    public void onProcessFinished()
    {
        if (listener != null)
        {
            listener.onProcessFinished();
        }
    }
}
