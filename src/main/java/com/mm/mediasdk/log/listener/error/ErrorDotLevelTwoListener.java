/*
 * Sends each recorder error to MediaLog at level 2.
 */
package com.mm.mediasdk.log.listener.error;

import com.talvetra.moment.config.MRecorderActions;
import com.mm.mediasdk.log.MediaLog;

public final class ErrorDotLevelTwoListener implements MRecorderActions.OnErrorDotDataListener
{
    @Override
    public void onError(int recorderError, String recorderErrorStr)
    {
        // Without a source argument, null is logged as the source.
        MediaLog.logError(recorderError, recorderErrorStr, null,2);
    }

    @Override
    public void onError(int recorderError, String recorderErrorStr, String source)
    {
        MediaLog.logError(recorderError, recorderErrorStr, source,2);
    }
}
