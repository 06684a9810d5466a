/*
 * Base API whose getUserAgent returns the recording user-agent helper's value.
 */
package com.mm.mediasdk.api;

import com.mm.base.BaseApi;
import com.mm.mediasdk.utils.RecordUAUtil;

public class RecordBaseApi extends BaseApi {

    protected final String getUserAgent() {
        return RecordUAUtil.getUserAgent();
    }

}
