package com.melraren.oasispunta.Generic;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The camera scan screen; the manifest lets it follow the device's rotation.
 */
public class ScannerClass extends CaptureActivity {
}
