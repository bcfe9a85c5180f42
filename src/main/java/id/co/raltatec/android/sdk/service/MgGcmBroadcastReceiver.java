/*
 * Declares an empty public class with no fields or methods.
 */
package id.co.raltatec.android.sdk.service;

public class MgGcmBroadcastReceiver {
}
