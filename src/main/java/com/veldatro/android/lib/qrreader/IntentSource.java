package com.veldatro.android.lib.qrreader;

/**
 * Encapsulates the source of a scanned intent.
 * 
 */
enum IntentSource {
  /**
   * Constants are compared by ordinal() in declaration order, so reordering them changes
   * ordinal-based results.
   */
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
}
