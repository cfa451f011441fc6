package com.example.jit_llh.jitandroidapp.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Barcode and QR scanner that the type-1 form starts for a result; CaptureActivity does the
 * scanning and returns the text in Intents.Scan.RESULT.
 */
public class SimpleCaptureActivity extends CaptureActivity {
}
