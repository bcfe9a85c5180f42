/*
 * Empty type that Gson parses the server reply into, only to check that the reply is valid JSON.
 */
package id.co.raltatec.android.tracker;

public class BaseResponse {
}
