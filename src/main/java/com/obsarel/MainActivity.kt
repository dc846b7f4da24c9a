/*
 * Launches the Flutter app through FlutterActivity, with no overrides.
 */
package com.obsarel

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()  {

}
