/*
 * Stand-in for android.support.v4.app.Fragment of the Android Support Library (support-v4), which
 * Maven Central does not serve in a version the SDK 35 framework inflates from a layout's <fragment>.
 * It is the framework's own android.app.Fragment under the support name.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
