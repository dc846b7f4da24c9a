/*
 * Stand-in for Flutter's FlutterActivity (io.flutter:flutter_embedding, served only by Flutter's own repository).
 * The Flutter engine is not rebuilt: this is a plain Activity that shows an empty screen.
 */
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
