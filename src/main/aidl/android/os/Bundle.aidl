// Declares the framework's Bundle so the interfaces here may pass it (no framework.aidl is on the path).
package android.os;

parcelable Bundle;
