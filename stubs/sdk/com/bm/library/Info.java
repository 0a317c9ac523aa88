// Stand-in for the PhotoView library's Info (the position of a shown photo); the app only declares
// a field of this type.
package com.bm.library;

public class Info {
}
