// Stand-in for the crash-reporting plugin's error type, which no registry here serves.
package io.flutter.plugins.firebase.crashlytics

class FlutterError(message: String) : Exception(message)
