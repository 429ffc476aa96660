/*
 * Scanner screen built on the shared scan activity; on each decoded result it signals the decode
 * notifier and then stops the scan.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.Result;
import com.belvalin.hs.healthcloud.common.zxing.BaseScanActivity;

public class BarcodeActivity extends BaseScanActivity {

    @Override
    protected void onInitialize(Bundle bundle) {
        super.onInitialize(bundle);
    }

    @Override
    public void onDecodeResult(Result result, Bitmap bitmap) {
        decodeNotifier.notifyDecoded();
        stopScan();
        result.getText();
    }
}
