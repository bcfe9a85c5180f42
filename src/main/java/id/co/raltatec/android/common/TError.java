/*
 * Maps each result name to a fixed number, zero for success and negative otherwise; Number() gives
 * the code back, and no method turns a number back into a constant.
 */
package id.co.raltatec.android.common;

/**
 * Result codes, named and numbered after Symbian's error codes.
 */
public enum TError {
    KErrNone(0),
    KErrNotFound(-1),
    KErrGeneral(-2),
    KErrCancel(-3),
    KErrArgument(-6),
    KErrBadHandle(-8),
    KErrAlreadyExists(-11),
    KErrInUse(-14),
    KErrNotReady(-18),
    KErrUnknown(-19),
    KErrCorrupt(-20),
    KErrAccessDenied(-21),
    KErrCouldNotConnect(-34),
    KErrBadDescriptor(-38),
    KErrAbort(-39),
    KErrPermissionDenied(-46);

    private final int mNumber;

    TError(int aNumber) {
        mNumber = aNumber;
    }

    public int Number() {
        return mNumber;
    }
}
